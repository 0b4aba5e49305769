/*
 * Reads the DangerousSlowdowns section's list refresh interval and display zoom range, with a
 * constant as the reader's fallback for each.
 */
package com.jalteren.sdk.config;

public class DangerousSlowdownsConfig extends SdkConfigSection {

    /**
     * The defaults give a display zoom range of 9 to 22.
     */
    static final int DISPLAY_MIN_ZOOM_DEFAULT = 9;
    static final String DISPLAY_MIN_ZOOM_KEY = "DisplayMinZoom";
    static final int DISPLAY_MAX_ZOOM_DEFAULT = 22;
    static final String DISPLAY_MAX_ZOOM_KEY = "DisplayMaxZoom";
    /**
     * 1000 * 60 * 3 = 180,000 ms, which is three minutes.
     */
    static final int REFRESH_LIST_INTERVAL_DEFAULT = 1000 * 60 * 3;
    static final String REFRESH_LIST_INTERVAL_KEY = "RefreshList";

    DangerousSlowdownsConfig(SdkConfigPreferences preferences) {
        super(preferences, "DangerousSlowdowns");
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
