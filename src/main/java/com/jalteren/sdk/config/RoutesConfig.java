/*
 * Reads the Routes section's display zoom range, with constant fallbacks.
 */
package com.jalteren.sdk.config;

public class RoutesConfig extends SdkConfigSection {

    /**
     * The defaults give a display zoom range of 0 to 16.
     */
    static final int DISPLAY_MIN_ZOOM_DEFAULT = 0;
    static final String DISPLAY_MIN_ZOOM_KEY = "DisplayMinZoom";
    static final int DISPLAY_MAX_ZOOM_DEFAULT = 16;
    static final String DISPLAY_MAX_ZOOM_KEY = "DisplayMaxZoom";

    RoutesConfig(SdkConfigPreferences preferences) {
        super(preferences, "Routes");
    }

    public int getDisplayMinZoomLevel() {
        return valueReader(DISPLAY_MIN_ZOOM_KEY).getIntOrDefault(DISPLAY_MIN_ZOOM_DEFAULT);
    }

    public int getDisplayMaxZoomLevel() {
        return valueReader(DISPLAY_MAX_ZOOM_KEY).getIntOrDefault(DISPLAY_MAX_ZOOM_DEFAULT);
    }

}
