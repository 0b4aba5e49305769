/*
 * Reads the Parking section's list refresh interval and its zoom limits for the general display,
 * on-street segments, on-street markers and clustering. Each value has a constant fallback, and
 * each call goes through valueReader.
 */
package com.jalteren.sdk.config;

public class ParkingConfig extends SdkConfigSection {

    /**
     * 1000 * 60 * 15 = 900,000 ms, which is fifteen minutes.
     */
    static final int REFRESH_LIST_INTERVAL_DEFAULT = 1000 * 60 * 15;
    static final String REFRESH_LIST_INTERVAL_KEY = "RefreshList";
    /**
     * The default display zoom range is 14 to 22.
     */
    static final int DISPLAY_MIN_ZOOM_DEFAULT = 14;
    static final String DISPLAY_MIN_ZOOM_KEY = "DisplayMinZoom";
    static final int DISPLAY_MAX_ZOOM_DEFAULT = 22;
    static final String DISPLAY_MAX_ZOOM_KEY = "DisplayMaxZoom";
    /**
     * The default on-street segment zoom range is 17 to 22.
     */
    static final int ON_STREET_SEGMENT_MIN_ZOOM_DEFAULT = 17;
    static final String ON_STREET_SEGMENT_MIN_ZOOM_KEY = "OnStreetSegmentMinZoom";
    static final int ON_STREET_SEGMENT_MAX_ZOOM_DEFAULT = 22;
    static final String ON_STREET_SEGMENT_MAX_ZOOM_KEY = "OnStreetSegmentMaxZoom";
    /**
     * The default on-street marker zoom range is also 17 to 22.
     */
    static final int ON_STREET_MARKER_MIN_ZOOM_DEFAULT = 17;
    static final String ON_STREET_MARKER_MIN_ZOOM_KEY = "OnStreetMarkerMinZoom";
    static final int ON_STREET_MARKER_MAX_ZOOM_DEFAULT = 22;
    static final String ON_STREET_MARKER_MAX_ZOOM_KEY = "OnStreetMarkerMaxZoom";
    /**
     * The default cluster limit of 16 lies one level below the on-street default minimum of 17.
     */
    static final int MAX_CLUSTER_ZOOM_LEVEL_DEFAULT = 16;
    static final String MAX_CLUSTER_ZOOM_LEVEL_KEY = "MaxClusterZoomLevel";

    ParkingConfig(SdkConfigPreferences preferences) {
        super(preferences, "Parking");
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

    public int getOnStreetSegmentMinZoomLevel() {
        return valueReader(ON_STREET_SEGMENT_MIN_ZOOM_KEY).getIntOrDefault(ON_STREET_SEGMENT_MIN_ZOOM_DEFAULT);
    }

    public int getOnStreetSegmentMaxZoomLevel() {
        return valueReader(ON_STREET_SEGMENT_MAX_ZOOM_KEY).getIntOrDefault(ON_STREET_SEGMENT_MAX_ZOOM_DEFAULT);
    }

    public int getOnStreetMarkerMinZoomLevel() {
        return valueReader(ON_STREET_MARKER_MIN_ZOOM_KEY).getIntOrDefault(ON_STREET_MARKER_MIN_ZOOM_DEFAULT);
    }

    public int getOnStreetMarkerMaxZoomLevel() {
        return valueReader(ON_STREET_MARKER_MAX_ZOOM_KEY).getIntOrDefault(ON_STREET_MARKER_MAX_ZOOM_DEFAULT);
    }

    public int getMaxClusterZoomLevel() {
        return valueReader(MAX_CLUSTER_ZOOM_LEVEL_KEY).getIntOrDefault(MAX_CLUSTER_ZOOM_LEVEL_DEFAULT);
    }

}
