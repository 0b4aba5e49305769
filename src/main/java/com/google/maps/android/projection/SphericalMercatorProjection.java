package com.google.maps.android.projection;

import com.google.android.m4b.maps.model.LatLng;

/**
 *
 * Spherical Mercator projection to convert between world coordinates and lat/lng.
 *
 *
 */
public final class SphericalMercatorProjection {
    final double worldSize;

    /**
     * @param worldSize Size of the world in pixels.
     */
    public SphericalMercatorProjection(double worldSize) {
        this.worldSize = worldSize;
    }

    /**
     * Converts a LatLng to a Point.
     */
    public final Point toPoint(LatLng latLng) {
        // As latitude approaches +90 or -90, siny approaches 1 or -1 and the y term grows without
        // bound.
        double siny = Math.sin(Math.toRadians(latLng.latitude));

        // With worldSize 1, LatLng(0, 0) maps to (0.5, 0.5) and longitude 180 maps to x 1.0. Y
        // grows southward, so northern latitudes get y below 0.5.
        return new Point(
                worldSize * (0.5 + latLng.longitude / 360),
                worldSize * (0.5 - Math.log((1 + siny) / (1 - siny)) / (4 * Math.PI)));
    }

    /**
     * Converts a Point to a LatLng.
     */
    public final LatLng toLatLng(com.google.maps.android.geometry.Point point) {
        double x = point.x / worldSize - 0.5;
        double lng = x * 360;

        // This step reverses the y formula in toPoint. A y of worldSize / 2 gives latitude 0.
        double y = .5 - (point.y / worldSize);
        double lat = 90 - Math.toDegrees(Math.atan(Math.exp(-y * 2 * Math.PI)) * 2);

        return new LatLng(lat, lng);
    }
}
