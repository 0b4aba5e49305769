/*
 * Pairs a list of slowdowns with a map location in final fields. The list is kept by reference, so
 * later edits to it remain visible.
 */
package com.jalteren.trafficlights.events;

import com.google.android.m4b.maps.model.LatLng;
import com.jalteren.sdk.model.DangerousSlowdown;

import java.util.List;

public final class SlowdownListHolder {

    public final List<DangerousSlowdown> slowdowns;

    public final LatLng location;

    public SlowdownListHolder(final List<DangerousSlowdown> slowdowns, final LatLng location) {
        this.slowdowns = slowdowns;
        this.location = location;
    }

}
