// Stand-in for the m4b maps SDK's LatLngBounds (a renderer no registry serves): a south-west/north-east box.
package com.google.android.m4b.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The middle of the box; a box crossing the 180th meridian has its middle on the far side. */
    public LatLng getCenter() {
        double lat = (southwest.latitude + northeast.latitude) / 2;
        double west = southwest.longitude;
        double east = northeast.longitude;
        if (west > east) {
            east += 360;
        }
        double lng = (west + east) / 2;
        if (lng >= 180) {
            lng -= 360;
        }
        return new LatLng(lat, lng);
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            if (south > north) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
