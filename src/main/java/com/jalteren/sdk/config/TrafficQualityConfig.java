/*
 * Config section named TrafficQuality, with no settings beyond the base section's.
 */
package com.jalteren.sdk.config;

public class TrafficQualityConfig extends SdkConfigSection {

    TrafficQualityConfig(SdkConfigPreferences preferences) {
        super(preferences, "TrafficQuality");
    }

}
