/*
 * Reads the LocationSource section's maximum interval and refresh interval through final getters
 * that subclasses cannot override.
 */
package com.jalteren.sdk.config;

@SuppressWarnings({"WeakerAccess"})
public class LocationSourceConfig extends SdkConfigSection {

    static final String MAX_INTERVAL_KEY = "MaxInterval";
    // 1000 ms, one second.
    static final long MAX_INTERVAL_DEFAULT = 1000;

    static final String REFRESH_INTERVAL_KEY = "RefreshInterval";
    // 1000 * 10 = 10,000 ms, ten seconds.
    static final long REFRESH_INTERVAL_DEFAULT = 1000 * 10;

    LocationSourceConfig(SdkConfigPreferences preferences) {
        super(preferences, "LocationSource");
    }

    public final long getMaxInterval() {
        return valueReader(MAX_INTERVAL_KEY).getLongOrDefault(MAX_INTERVAL_DEFAULT);
    }

    public final long getRefreshInterval() {
        return valueReader(REFRESH_INTERVAL_KEY).getLongOrDefault(REFRESH_INTERVAL_DEFAULT);
    }

}
