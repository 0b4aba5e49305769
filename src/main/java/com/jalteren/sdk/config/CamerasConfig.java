/*
 * Reads the Cameras section's list refresh interval and display zoom range, passing a constant to
 * the reader as the fallback for each value.
 */
package com.jalteren.sdk.config;

public class CamerasConfig extends SdkConfigSection {

    /**
     * The defaults give a display zoom range of 14 to 22.
     */
    static final int DISPLAY_MIN_ZOOM_DEFAULT = 14;
    static final String DISPLAY_MIN_ZOOM_KEY = "DisplayMinZoom";
    static final int DISPLAY_MAX_ZOOM_DEFAULT = 22;
    static final String DISPLAY_MAX_ZOOM_KEY = "DisplayMaxZoom";
    /**
     * 1000 * 60 * 15 = 900,000 ms, fifteen minutes; it is declared int but read back as a long.
     */
    static final int REFRESH_LIST_INTERVAL_DEFAULT = 1000 * 60 * 15;
    static final String REFRESH_LIST_INTERVAL_KEY = "RefreshList";

    CamerasConfig(SdkConfigPreferences preferences) {
        super(preferences, "Cameras");
    }

    public long getRefreshListInterval() {
        return valueReader(REFRESH_LIST_INTERVAL_KEY).getLongOrDefault(REFRESH_LIST_INTERVAL_DEFAULT);
    }

    public int getDisplayMinZoomLevel() {
        return valueReader(DISPLAY_MIN_ZOOM_KEY).getIntOrDefault(DISPLAY_MIN_ZOOM_DEFAULT);
    }

    public int getDisplayMaxZoomLevel() {
        return valueReader(DISPLAY_MAX_ZOOM_KEY).getIntOrDefault(DISPLAY_MAX_ZOOM_DEFAULT);
    }

}
