// Stand-in for the m4b maps SDK's VisibleRegion (a renderer no registry serves): the box the map shows.
package com.google.android.m4b.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
