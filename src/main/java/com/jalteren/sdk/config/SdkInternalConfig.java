/*
 * Section named SdkConfig that holds the interval ConfigManager uses to schedule config sync.
 */
package com.jalteren.sdk.config;

public class SdkInternalConfig extends SdkConfigSection {

    static final String REFRESH_INTERVAL_KEY = "RefreshInterval";
    /**
     * 1000 * 60 * 60 * 4 = 14,400,000 ms (four hours), which ConfigManager.start() compares as
     * 14,400 s.
     */
    static final long REFRESH_INTERVAL_DEFAULT = 1000 * 60 * 60 * 4;

    SdkInternalConfig(SdkConfigPreferences preferences) {
        super(preferences, "SdkConfig");
    }

    public long getRefreshInterval() {
        return valueReader(REFRESH_INTERVAL_KEY).getLongOrDefault(REFRESH_INTERVAL_DEFAULT);
    }

}
