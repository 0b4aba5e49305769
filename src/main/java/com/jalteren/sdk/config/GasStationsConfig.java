/*
 * Config section named GasStations, with no settings beyond the base section's.
 */
package com.jalteren.sdk.config;

public class GasStationsConfig extends SdkConfigSection {

    GasStationsConfig(SdkConfigPreferences preferences) {
        super(preferences, "GasStations");
    }

}
