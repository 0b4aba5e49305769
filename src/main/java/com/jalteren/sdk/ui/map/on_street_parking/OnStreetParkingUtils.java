/*
 * Classifies parking blocks and their sections for the map layer. A zone allows parking only for
 * paid, non-paid, time-limited or unrestricted kinds, a section's availability bucket is read only
 * when its zone allows parking, and buckets 2 to 4 count as available. Block checks return true as
 * soon as one section passes and false for a block with no sections, and getCenter picks a single
 * map position for a block.
 */
package com.jalteren.sdk.ui.map.on_street_parking;

import com.google.android.m4b.maps.model.LatLng;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.ui.util.GeoUtils;

import java.util.List;

public class OnStreetParkingUtils {
    /**
     * True when at least one allowed section has a capacity above zero; availability is not looked
     * at here.
     */
    public static boolean hasParking(ParkingBlock pb) {
        final List<ParkingBlock.ParkingSection> parkingSections = pb.getParkingSections();

        if (parkingSections.isEmpty()) {
            return false;
        }

        for (ParkingBlock.ParkingSection section : parkingSections) {
            if (section.getCapacity() > 0 && isParkingAllowed(section.getParkingZone())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Every other zone value returns false.
     */
    public static boolean isParkingAllowed(ParkingBlock.ParkingSection.Zone zone) {
        switch (zone) {
            case PAID_PARKING:
            case NONPAID_PARKING:
            case TIME_LIMITED_PARKING:
            case UNRESTRICTED_PARKING:
                return true;

            default:
                return false;
        }
    }

    /**
     * Unlike hasParking, this ignores capacity and relies only on each allowed section's bucket.
     */
    public static boolean hasAvailableParking(ParkingBlock pb) {
        final List<ParkingBlock.ParkingSection> parkingSections = pb.getParkingSections();

        if (parkingSections.isEmpty()) {
            return false;
        }

        for (ParkingBlock.ParkingSection section : parkingSections) {
            if (isParkingAllowed(section.getParkingZone()) && hasAvailableParking(section)) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasAvailableParking(ParkingBlock.ParkingSection section) {
        // Bucket -1 (unknown) and buckets 0 and 1 count as not available.
        switch (getAvailabilityBucket(section)) {
            case 2:
            case 3:
            case 4:
                return true;
            default:
                return false;
        }
    }

    /**
     * Gets availability bucket index of a section.
     *
     * @param section Section to get availability bucket for
     * @return Availability bucket index, -1 when cannot get value
     */
    public static int getAvailabilityBucket(ParkingBlock.ParkingSection section) {
        int availability = -1;

        if (isParkingAllowed(section.getParkingZone())) {
            ParkingBlock.Availability availabilityStats = section.getAvailability();

            if (availabilityStats != null) {
                availability = availabilityStats.getBucket();
            }
        }

        return availability;
    }

    /**
     * With more than two geometry points, the point at index size / 2 is used: 5 points give index
     * 2, and 4 points also give index 2, the third point. With two or fewer points, the center of
     * the from and to points is used instead.
     */
    public static LatLng getCenter(ParkingBlock pb) {
        final int geometrySize = pb.getGeometryPoints().size();

        if (geometrySize > 2) {
            final int index = Math.round(geometrySize / 2);
            return GeoUtils.geoPointToLatLng((GeoPoint) pb.getGeometryPoints().get(index));
        } else {
            return GeoUtils.geoPointToLatLng(com.jalteren.sdk.utils.GeoUtils.getCenter(pb.getFromPoint(), pb.getToPoint()));
        }
    }
}
