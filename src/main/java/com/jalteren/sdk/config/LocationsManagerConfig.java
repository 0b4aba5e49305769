/*
 * Config section named LocationsManager, with no settings beyond the base section's.
 */
package com.jalteren.sdk.config;

public class LocationsManagerConfig extends SdkConfigSection {

    LocationsManagerConfig(SdkConfigPreferences preferences) {
        super(preferences, "LocationsManager");
    }

}
