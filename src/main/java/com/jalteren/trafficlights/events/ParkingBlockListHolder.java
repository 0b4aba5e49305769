/*
 * Bundles a list of parking blocks with a map location. Both fields are final, but the list is
 * held by reference and its contents can still change.
 */
package com.jalteren.trafficlights.events;

import com.google.android.m4b.maps.model.LatLng;
import com.jalteren.sdk.model.ParkingBlock;

import java.util.List;

public final class ParkingBlockListHolder {

    public final List<ParkingBlock> parkingBlocks;

    public final LatLng location;

    public ParkingBlockListHolder(final List<ParkingBlock> parkingBlocks, final LatLng location) {
        this.parkingBlocks = parkingBlocks;
        this.location = location;
    }
}
