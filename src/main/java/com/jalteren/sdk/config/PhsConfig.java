/*
 * Reads the Phs section's collection flag, its regular upload interval, and a priority upload
 * interval together with its duration. The getters are final, and the three intervals fall back to
 * constants.
 */
package com.jalteren.sdk.config;

@SuppressWarnings({"WeakerAccess"})
public class PhsConfig extends SdkConfigSection {

    static final String COLLECTION_ENABLED_KEY = "CollectionEnabled";
    static final String UPLOAD_INTERVAL_KEY = "UploadInterval";
    static final String UPLOAD_PRIORITY_INTERVAL_KEY = "PriorityUploadInterval";
    static final String UPLOAD_PRIORITY_DURATION_KEY = "PriorityDuration";
    // Defaults: 1000 * 60 = 60,000 ms (one minute), 1000 * 15 = 15,000 ms and 1000 * 60 * 2 =
    // 120,000 ms (two minutes).
    static final long UPLOAD_INTERVAL_DEFAULT = 1000 * 60;
    static final long UPLOAD_PRIORITY_INTERVAL_DEFAULT = 1000 * 15;
    static final long UPLOAD_PRIORITY_DURATION_DEFAULT = 1000 * 60 * 2;

    PhsConfig(SdkConfigPreferences preferences) {
        super(preferences, "Phs");
    }

    public final boolean isCollectionEnabled() {
        return valueReader(COLLECTION_ENABLED_KEY).getBooleanOrDefault();
    }

    public final long getUploadInterval() {
        return valueReader(UPLOAD_INTERVAL_KEY).getLongOrDefault(UPLOAD_INTERVAL_DEFAULT);
    }

    public final long getPriorityUploadInterval() {
        return valueReader(UPLOAD_PRIORITY_INTERVAL_KEY).getLongOrDefault(UPLOAD_PRIORITY_INTERVAL_DEFAULT);
    }

    public final long getPriorityDuration() {
        return valueReader(UPLOAD_PRIORITY_DURATION_KEY).getLongOrDefault(UPLOAD_PRIORITY_DURATION_DEFAULT);
    }

}
