package com.jalteren.sdk.config;

/**
 * Provides access to user location configuration.
 */
public class UserLocationConfig extends SdkConfigSection {

    /**
     * Initializes a new instance of the UserLocationConfig.
     *
     * @param preferences SDK preferences.
     */
    UserLocationConfig(SdkConfigPreferences preferences) {
        super(preferences, "UserLocation");
    }

    /**
     * Gets the minimum interval, in milliseconds, between user location updates
     */
    public final long getMinUpdateInterval() {
        // 30 minutes
        long ms = valueReader("MinUpdateInterval")
                .getLongOrDefault(30 * 60 * 1000L);
        return ms;
    }

    /**
     * Gets the minimum distance before user location update
     */
    public final long getMinDistanceMeters() {
        // The int default of 1000 is widened to long.
        return valueReader("MinDistanceMeters").getLongOrDefault(defaultLocationDistanceMeters);
    }

    /**
     * Default minimum distance, in meters
     */
    private static final int defaultLocationDistanceMeters = 1000;
}
