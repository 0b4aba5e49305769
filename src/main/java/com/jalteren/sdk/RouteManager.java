/*
 * Holds what route requests need: a request builder factory, the location tracker and the routes
 * configuration, all fixed at construction, with the configuration exposed read-only. It also
 * holds the travel-time interval bounds and the error codes that route operations raise. The
 * package-private constructor fills all three from shared defaults and delegates to the private
 * one, so callers outside the package cannot supply their own.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.config.RoutesConfig;
import com.jalteren.sdk.transport.RequestBuilderFactory;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RouteManager
{
	protected static final Logger logger = LoggerFactory.getLogger(RouteManager.class);

	/**
	 * Bounds are in milliseconds: one minute is 60,000 ms, and 1440 minutes is 86,400,000 ms, a
	 * full day.
	 */
	public static final long MINIMUM_TRAVEL_TIME_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);
	public static final long MAXIMUM_TRAVEL_TIME_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1440);

	protected final RequestBuilderFactory requestFactory;
	protected final LocationTracker locationProvider;
	protected final RoutesConfig routesConfig;

	/**
	 * Create new instance of the RouteManager using default parameters.</br>
	 * This constructor has a package modifier for internal usage.
	 */
	RouteManager()
	{
		// The routes config is read from JalterenCore's configuration at construction time, so the
		// manager keeps the config current then.
		this(new RequestBuilderFactory(), JalterenCore.getConfiguration().getRoutesConfig(), LocationTracker.getInstance());
	}

	private RouteManager(RequestBuilderFactory requestFactory, RoutesConfig routesConfig, LocationTracker locationProvider)
	{
		this.requestFactory = requestFactory;
		this.routesConfig = routesConfig;
		this.locationProvider = locationProvider;
	}

	/**
	 * Route manager configuration;
	 */
	public RoutesConfig getConfiguration()
	{
		return routesConfig;
	}

	/**
	 * RouteManagerException
	 */
	public static final class RouteManagerException extends JalterenException
	{
		/**
		 * Runs once, when the class first loads, and registers default messages for the
		 * 4000-series and 4100-series codes in the inherited messages table.
		 */
		static
		{
			messages.put(4005, "Invalid output fields.");
			messages.put(4000, "Start point is not valid.");
			messages.put(4001, "End point is not valid.");
			messages.put(4002, "Tolerance is not valid.");
			messages.put(4003, "One or more waypoints is invalid.");
			messages.put(4101, "Invalid travel time count.");
			messages.put(4102, "Invalid travel time interval.");
			messages.put(4006, "Invalid input route.");
			messages.put(4007, "Current location is not valid.");
			messages.put(4103, "Too many waypoints were passed in the particular setter");
		}

		/**
		 * Both constructors are package-private, so only code in this package can raise these
		 * codes.
		 */
		RouteManagerException(int code)
		{
			super(code);
		}

		RouteManagerException(String message, int code)
		{
			super(message, code);
		}
	}
}
