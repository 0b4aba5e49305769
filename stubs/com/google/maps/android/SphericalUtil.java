// Stand-in for android-maps-utils' SphericalUtil, typed on the m4b map (the served library is typed on another
// maps API): great-circle distance on the Earth's mean radius. The angle the tree calls as a (under the
// obfuscated class name c_2) has no readable name in the tree and keeps that one.
package com.google.maps.android;

import com.google.android.m4b.maps.model.LatLng;

public final class SphericalUtil {
    private static final double EARTH_RADIUS = 6371009;

    private SphericalUtil() {
    }

    /** The angle between two points on the sphere, in radians (haversine). */
    public static double a(LatLng from, LatLng to) {
        double fromLat = Math.toRadians(from.latitude);
        double toLat = Math.toRadians(to.latitude);
        double sinLat = Math.sin((toLat - fromLat) / 2);
        double sinLng = Math.sin(Math.toRadians(to.longitude - from.longitude) / 2);
        double h = sinLat * sinLat + Math.cos(fromLat) * Math.cos(toLat) * sinLng * sinLng;
        return 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The distance between two points, in metres. */
    public static double computeDistanceBetween(LatLng from, LatLng to) {
        return a(from, to) * EARTH_RADIUS;
    }
}
