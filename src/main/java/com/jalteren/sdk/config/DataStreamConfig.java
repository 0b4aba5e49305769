/*
 * Reads the DataStream section's enabled flag and its upload interval, which getSyncInterval()
 * returns.
 */
package com.jalteren.sdk.config;

public class DataStreamConfig extends SdkConfigSection {

    static final String DATA_STREAM_ENABLED_KEY = "Enabled";
    static final String UPLOAD_INTERVAL_KEY = "UploadInterval";
    /**
     * 1000 * 60 * 60 = 3,600,000 ms, one hour.
     */
    static final int UPLOAD_INTERVAL_DEFAULT = 1000 * 60 * 60;


    DataStreamConfig(SdkConfigPreferences preferences) {
        super(preferences, "DataStream");
    }

    public boolean isEnabled() {
        return valueReader(DATA_STREAM_ENABLED_KEY).getBooleanOrDefault();
    }

    public long getSyncInterval() {
        return valueReader(UPLOAD_INTERVAL_KEY).getLongOrDefault(UPLOAD_INTERVAL_DEFAULT);
    }
}
