/*
 * Reads the Networking section's request timeout, retry count and retry backoff multiplier through
 * final getters. A constant is passed as the fallback for each value.
 */
package com.jalteren.sdk.config;

@SuppressWarnings({"WeakerAccess"})
public class NetworkingConfig extends SdkConfigSection {

    // Defaults: a timeout of 10000, one retry, and a multiplier of 2.0, which is read as a float.
    static final String REQUEST_TIMEOUT_KEY = "RequestTimeout";
    static final int REQUEST_TIMEOUT_DEFAULT = 10000;

    static final String RETRY_COUNT_KEY = "RetryCount";
    static final int RETRY_COUNT_DEFAULT = 1;

    static final String RETRY_MULTIPLIER_KEY = "RetryBackoffMultiplier";
    static final float RETRY_MULTIPLIER_DEFAULT = 2.0f;

    NetworkingConfig(SdkConfigPreferences preferences) {
        super(preferences, "Networking");
    }

    // These getters are final, so subclasses always read the same keys.
    public final int getRequestTimeout() {
        return valueReader(REQUEST_TIMEOUT_KEY).getIntOrDefault(REQUEST_TIMEOUT_DEFAULT);
    }

    public final int getRetryCount() {
        return valueReader(RETRY_COUNT_KEY).getIntOrDefault(RETRY_COUNT_DEFAULT);
    }

    public final float getRetryBackoffMultiplier() {
        return valueReader(RETRY_MULTIPLIER_KEY).getFloatOrDefault(RETRY_MULTIPLIER_DEFAULT);
    }

}
