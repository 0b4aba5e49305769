/*
 * Converts between the SDK's GeoPoint, Android Location and map LatLng by copying latitude and
 * longitude; each single-value converter returns null for null input.
 */
package com.jalteren.sdk.ui.util;

import android.location.Location;

import com.google.android.m4b.maps.model.LatLng;
import com.jalteren.sdk.model.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class GeoUtils {

    /**
     * Returns a new list in input order; a null element becomes a null entry, while a null list
     * throws NullPointerException.
     */
    public static List<LatLng> pointsToLatLng(List<GeoPoint> geoPoints) {
        ArrayList<LatLng> converted = new ArrayList<>();
        for (GeoPoint point : geoPoints) {
            converted.add(geoPointToLatLng(point));
        }
        return converted;
    }

    public static LatLng geoPointToLatLng(GeoPoint point) {
        return point == null ? null : new LatLng(point.getLatitude(), point.getLongitude());
    }

    public static LatLng locationToLatLng(Location location) {
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    public static GeoPoint latLngToGeoPoint(LatLng latLng) {
        return latLng == null ? null : new GeoPoint(latLng.latitude, latLng.longitude);
    }
}
