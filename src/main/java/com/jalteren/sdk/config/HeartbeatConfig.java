/*
 * Reads the Heartbeat section's collection flag and refresh interval, with the reader's defaults
 * as fallbacks.
 */
package com.jalteren.sdk.config;

public class HeartbeatConfig extends SdkConfigSection {

    /**
     * 1000 * 60 * 10 = 600,000 ms, which is ten minutes.
     */
    static final int REFRESH_INTERVAL_DEFAULT = 1000 * 60 * 10;
    static final String REFRESH_INTERVAL_KEY = "RefreshInterval";
    static final String COLLECTION_ENABLED_KEY = "CollectionEnabled";

    HeartbeatConfig(SdkConfigPreferences preferences) {
        super(preferences, "Heartbeat");
    }

    public boolean isCollectionEnabled() {
        return valueReader(COLLECTION_ENABLED_KEY).getBooleanOrDefault();
    }

    public long getRefreshInterval() {
        return valueReader(REFRESH_INTERVAL_KEY).getLongOrDefault(REFRESH_INTERVAL_DEFAULT);
    }

}
