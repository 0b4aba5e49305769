package com.jalteren.sdk.autotelligent.trip;

import android.location.Location;

import java.math.BigDecimal;
import java.util.Collection;

final class LocationTriangulator {
    /**
     * Computes the geographic midpoint of the supplied locations by averaging their cartesian coordinates.
     * @param locs The locations to combine.
     * @return The midpoint, the single location if only one is given, or null if none are given.
     */
    public static Location triangulate(Collection<Location> locs) {
        Location out = null;

        if(locs.size() == 0) {
            return null;
        } else if(locs.size() == 1) {
            // The single input is returned as the same instance, with speed and time kept. An
            // averaged result carries only latitude and longitude.
            return locs.iterator().next();
        }
        // Each point becomes a unit vector. The vectors are averaged and the mean is turned back
        // into latitude and longitude. Example: (0,0) and (0,90) give x=0.5, y=0.5, z=0, so the
        // result is lat 0, lng 45.
        double cart_x = 0.0D, cart_y = 0.0D, cart_z = 0.0D;
        for(Location l : locs) {
            double lat = (l.getLatitude() * Math.PI) / 180;
            double lng = (l.getLongitude() * Math.PI) / 180;

            cart_x += Math.cos(lat) * Math.cos(lng);
            cart_y += Math.cos(lat) * Math.sin(lng);
            cart_z += Math.sin(lat);
        }

        int locCount = locs.size();
        cart_x /= locCount;
        cart_y /= locCount;
        cart_z /= locCount;

        double lng = Math.atan2(cart_y, cart_x);
        double hyp = Math.sqrt((cart_x * cart_x) + (cart_y * cart_y));
        double lat = Math.atan2(cart_z, hyp);

        out = new Location("triangulated");
        // Rounded half-up to 6 decimal places.
        out.setLatitude(BigDecimal.valueOf((lat * 180.0D) / Math.PI).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue());
        out.setLongitude(BigDecimal.valueOf((lng * 180) / Math.PI).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue());

        return out;
    }

    public static long timeDeltaMillis(Location first, Location second) {
        // Returns 0 when the second time is not after the first, so the result is never negative.
        return (second.getTime() <= first.getTime()) ? 0L : (second.getTime() - first.getTime());
    }
}
