/*
 * Couples a list of incidents with a map location in final fields; the list is kept by reference,
 * so later changes to it show through.
 */
package com.jalteren.trafficlights.events;

import com.google.android.m4b.maps.model.LatLng;
import com.jalteren.sdk.model.Incident;

import java.util.List;

public final class IncidentListHolder {

    public final List<Incident> incidents;

    public final LatLng location;


    public IncidentListHolder(final List<Incident> incidents, final LatLng location) {
        this.incidents = incidents;
        this.location = location;
    }
}
