/*
 * Reads the MobileStats section's collection flag and the minimum and maximum collection
 * intervals, passing constant fallbacks for the two intervals.
 */
package com.jalteren.sdk.config;

public class MobileStatsConfig extends SdkConfigSection {

    /**
     * The defaults are 10,000 ms for the minimum and 30,000 ms for the maximum, so they span ten
     * to thirty seconds.
     */
    static final long MIN_STATS_COLLECTION_INTERVAL_DEFAULT = 10000;
    static final String MIN_STATS_COLLECTION_INTERVAL_KEY = "MinCollectionInterval";

    static final long MAX_STATS_COLLECTION_INTERVAL_DEFAULT = 30000;
    static final String MAX_STATS_COLLECTION_INTERVAL_KEY = "MaxCollectionInterval";

    static final String COLLECTION_ENABLED_KEY = "CollectionEnabled";

    MobileStatsConfig(SdkConfigPreferences preferences) {
        super(preferences, "MobileStats");
    }

    public boolean isCollectionEnabled() {
        return valueReader(COLLECTION_ENABLED_KEY).getBooleanOrDefault();
    }

    public long getMinStatsCollectionInterval() {
        return valueReader(MIN_STATS_COLLECTION_INTERVAL_KEY).getLongOrDefault(MIN_STATS_COLLECTION_INTERVAL_DEFAULT);
    }

    public long getMaxStatsCollectionInterval() {
        return valueReader(MAX_STATS_COLLECTION_INTERVAL_KEY).getLongOrDefault(MAX_STATS_COLLECTION_INTERVAL_DEFAULT);
    }

}
