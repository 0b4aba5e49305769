package com.jalteren.sdk.ui.map.slowdowns;

import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.UserPreferences;

/**
 * Util class for display dangerous slowdowns info
 */
public class DangerousSlowdownsDisplayUtils {
    /**
     * Get distance from last location to dangerous slowdown
     *
     * @param slowdown - dangerous slowdown
     */
    public static Double getDistanceFromCurrentLocation(DangerousSlowdown slowdown) {
        // Returns null if there is no last known location or the slowdown has no position. Callers
        // must handle null.
        Double distance;
        GeoPoint currentPosition = GeoPoint.fromLocation(LocationSource.getLastLocation(true));
        GeoPoint slowdownPosition = slowdown.getPosition();

        if (currentPosition == null || slowdownPosition == null) {
            return null;
        }

        // distance in km
        double distances = GeoUtils.distanceKM(currentPosition, slowdownPosition);

        // MILES converts the value to miles. Any other unit setting returns kilometres.
        if (UserPreferences.getSettingUnits() == UserPreferences.Unit.MILES) {
            // convert to miles
            distance = GeoUtils.kmToMI(distances);
        } else {
            distance = distances;
        }
        return distance;
    }
}
