/*
 * Keeps one marker on the map for the device's latest location: enableCurrentLocation turns it on
 * or off, and updateLocation stores each fix and animates the marker to it, creating the marker on
 * the first fix received while enabled.
 */
package com.jalteren.sdk.ui.map;

import android.location.Location;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.jalteren.sdk.ui.maps.R;
import com.jalteren.sdk.ui.util.GeoUtils;

public class CurrentLocationDot {
    private GoogleMap map;
    private Marker marker;
    private boolean enabled;
    /**
     * Last fix, remembered even while disabled so enabling can show it at once.
     */
    private Location location;

    public CurrentLocationDot(GoogleMap map) {
        this.map = map;
    }

    public void enableCurrentLocation(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            updateLocation(location);
        } else if (marker != null) {
            marker.a();
            marker = null;
        }
    }

    final void updateLocation(Location loc) {
        this.location = loc;
        if (enabled && loc != null) {
            if (marker == null) {
                // Anchored at its center so the dot sits exactly on the location.
                marker = map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(GeoUtils.locationToLatLng(this.location)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_location_dot)).a(false));
            }
            MarkerAnimation.animateMarker(marker, GeoUtils.locationToLatLng(loc));
        }
    }
}
