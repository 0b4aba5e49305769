/*
 * Judges a location buffer valid when its path length, summed point to point, stays under 1609
 * metres.
 */
package com.jalteren.sdk.autotelligent.trip;

import android.location.Location;

import java.util.List;

class ShortTripDistanceCheck implements LocationValidator {

    @Override
    public boolean isValid(final List<Location> locationBuffer) {

        // Fewer than two locations cover no distance.
        if (locationBuffer == null || locationBuffer.size() < 2) {
            return true;
        }

        float distance = 0;
        for (int idx = 0; idx < locationBuffer.size() - 1; idx++) {
            distance += locationBuffer.get(idx).distanceTo(locationBuffer.get(idx + 1));

            // Far enough... This is a trip.
            if (distance > 1609) {
                return false;
            }
        }

        return distance < 1609;
    }
}
