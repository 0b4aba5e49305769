/*
 * Config section named AlertsManager, with no settings beyond the base section's.
 */
package com.jalteren.sdk.config;

public class AlertsManagerConfig extends SdkConfigSection {

    AlertsManagerConfig(SdkConfigPreferences preferences) {
        super(preferences, "AlertsManager");
    }

}
