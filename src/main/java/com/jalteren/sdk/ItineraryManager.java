package com.jalteren.sdk;

import com.jalteren.sdk.config.ItineraryConfig;
import com.jalteren.sdk.geolocation.LocationSettings;
import com.jalteren.sdk.transport.RequestBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides access to the itinerary information for a user.
 */
public class ItineraryManager {
    protected static final Logger logger = LoggerFactory.getLogger(ItineraryManager.class);

    private final LocationSettings locationProvider;
    private final RequestBuilderFactory requestFactory;
    private final ItineraryConfig config;

    /**
     * Creates an instance of the ItineraryManager with the default dependencies.
     */
    ItineraryManager() {
        // The configuration is read here, so this constructor requires an initialized SDK.
        this(new RequestBuilderFactory(), LocationTracker.getInstance(),
                JalterenCore.getConfiguration().getItineraryConfig());
    }

    /**
     * Creates an instance of the ItineraryManager with the specified dependencies.
     *
     * @param requestFactory the factory to create request calls
     * @param locationProvider the locationProvider to get the current user location
     */
    private ItineraryManager(RequestBuilderFactory requestFactory, LocationSettings locationProvider,
                            ItineraryConfig config) {
        this.requestFactory = requestFactory;
        this.locationProvider = locationProvider;
        this.config = config;
    }

    /**
     * An exception for handling requests from the ItineraryManager.
     */
    public static final class ItineraryManagerException extends JalterenException {

        static {
            // These codes are registered only once this exception class is initialized. That
            // always happens before its own constructor runs, so its messages resolve.
            messages.append(22000, "Invalid date range.");
            messages.append(22001, "Date range too long.");
        }

        ItineraryManagerException(int errorCode) {
            super(errorCode);
        }

        ItineraryManagerException(String message, int errorCode) {
            super(message, errorCode);
        }
    }

}
