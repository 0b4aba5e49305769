/*
 * Bundles a list of parking lots with a map location in final fields. The list is stored by
 * reference, so its contents remain mutable.
 */
package com.jalteren.trafficlights.events;

import com.google.android.m4b.maps.model.LatLng;
import com.jalteren.sdk.model.ParkingLot;

import java.util.List;

public final class ParkingLotListHolder {

    public final List<ParkingLot> parkingLots;

    public final LatLng location;

    public ParkingLotListHolder(final List<ParkingLot> parkingLots, final LatLng location) {
        this.parkingLots = parkingLots;
        this.location = location;
    }
}
