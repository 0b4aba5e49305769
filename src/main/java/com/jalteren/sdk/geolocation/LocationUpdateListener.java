package com.jalteren.sdk.geolocation;

import android.location.Location;

/**
 * Simple observer used for notifications about location changes
 */
public interface LocationUpdateListener {

    /**
     * Called on location changed
     *
     * @param location new {@link android.location.Location}
     */
    void onLocationChanged(Location location);
}
