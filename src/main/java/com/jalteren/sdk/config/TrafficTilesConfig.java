/*
 * Reads the TrafficTiles section's refresh interval and display zoom range, with a constant as the
 * reader's fallback for each.
 */
package com.jalteren.sdk.config;

public class TrafficTilesConfig extends SdkConfigSection {

    /**
     * The defaults give a display zoom range of 7 to 16.
     */
    static final int DISPLAY_MIN_ZOOM_DEFAULT = 7;
    static final String DISPLAY_MIN_ZOOM_KEY = "DisplayMinZoom";
    static final int DISPLAY_MAX_ZOOM_DEFAULT = 16;
    static final String DISPLAY_MAX_ZOOM_KEY = "DisplayMaxZoom";
    /**
     * 1000 * 60 + 1000 * 30 = 90,000 ms, which is one and a half minutes.
     */
    static final int REFRESH_INTERVAL_DEFAULT = 1000 * 60 + 1000 * 30;
    static final String REFRESH_INTERVAL_KEY = "RefreshInterval";


    TrafficTilesConfig(SdkConfigPreferences preferences) {
        super(preferences, "TrafficTiles");
    }

    public long getRefreshInterval() {
        return valueReader(REFRESH_INTERVAL_KEY).getLongOrDefault(REFRESH_INTERVAL_DEFAULT);
    }

    public int getDisplayMinZoomLevel() {
        return valueReader(DISPLAY_MIN_ZOOM_KEY).getIntOrDefault(DISPLAY_MIN_ZOOM_DEFAULT);
    }

    public int getDisplayMaxZoomLevel() {
        return valueReader(DISPLAY_MAX_ZOOM_KEY).getIntOrDefault(DISPLAY_MAX_ZOOM_DEFAULT);
    }

}
