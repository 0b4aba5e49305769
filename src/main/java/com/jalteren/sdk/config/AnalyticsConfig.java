/*
 * Reads the Analytics section's metered upload timeout, with a constant as the fallback when no
 * usable value is stored.
 */
package com.jalteren.sdk.config;

public class AnalyticsConfig extends SdkConfigSection {

    /**
     * 1000 * 60 * 60 * 8 = 28,800,000 ms, which is eight hours.
     */
    static final int METERED_UPLOAD_TIMEOUT_DEFAULT = 1000 * 60 * 60 * 8;
    static final String METERED_UPLOAD_TIMEOUT_KEY = "MeteredUploadTimeout";

    AnalyticsConfig(SdkConfigPreferences preferences) {
        super(preferences, "Analytics");
    }

    public long getMeteredSyncTimeout() {
        return valueReader(METERED_UPLOAD_TIMEOUT_KEY).getLongOrDefault(METERED_UPLOAD_TIMEOUT_DEFAULT);
    }

}
