package com.jalteren.sdk;

import com.jalteren.sdk.config.TrafficQualityConfig;
import com.jalteren.sdk.geolocation.LocationSettings;
import com.jalteren.sdk.phs.PhsManager;
import com.jalteren.sdk.phs.PhsRecorder;
import com.jalteren.sdk.transport.RequestBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TrafficManager - where developer can retrieve traffic information.
 */
public final class TrafficManager
{
	protected static final Logger logger = LoggerFactory.getLogger(TrafficManager.class);
	protected final PhsRecorder phsClient;
	private final RequestBuilderFactory requestFactory;
	private final TrafficQualityConfig trafficQualityConfig;
	private final Configuration configuration;
	private final LocationSettings locationProvider;

	/**
	 * @see {@link TrafficManager#TrafficManager()}
	 */
	private TrafficManager(PhsRecorder phsClient, RequestBuilderFactory requestFactory, TrafficQualityConfig trafficQualityConfig,  LocationSettings locationProvider, Configuration configuration)
	{
		this.phsClient = phsClient;
		this.requestFactory = requestFactory;
		this.trafficQualityConfig = trafficQualityConfig;
		this.locationProvider = locationProvider;
		this.configuration = configuration;
	}

	/**
	 * Create new instance of the TrafficManager using default parameters.</br>
	 * This constructor has a package modifier for internal usage.
	 */
	TrafficManager()
	{
		// The defaults are the PhsManager and LocationTracker instances from getInstance, plus the
		// traffic quality config and full configuration taken from JalterenCore at construction time.
		this(PhsManager.getInstance(), new RequestBuilderFactory(), JalterenCore.getConfiguration().getTrafficQualityConfig(), LocationTracker.getInstance(), JalterenCore.getConfiguration());
	}

	/**
	 * TrafficManagerException
	 */
	public static final class TrafficManagerException extends JalterenException
	{
		static
		{
			// Registers code 3000, this manager's only message, once when the exception class
			// first loads.
			messages.append(3000, "Invalid geopoint value.");
		}

		TrafficManagerException(int code)
		{
			super(code);
		}

		TrafficManagerException(String message, int code)
		{
			super(message, code);
		}
	}
}
