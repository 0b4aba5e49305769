/*
 * Config section named Itinerary, with no settings beyond the base section's.
 */
package com.jalteren.sdk.config;

public class ItineraryConfig extends SdkConfigSection {

    ItineraryConfig(SdkConfigPreferences preferences) {
        super(preferences, "Itinerary");
    }

}
