/*
 * Lets a subclass cap the size of a query box: the box between two corners is measured in miles
 * and compared with the subclass's allowed area in miles.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.UserPreferences;

public abstract class AreaLimitedManager {
    public abstract double getAllowedArea(UserPreferences.Unit units);

    public boolean isQueryAreaWithinLimits(GeoPoint corner1, GeoPoint corner2) {
        final double area = GeoUtils.getAreaOfBox(corner1, corner2, UserPreferences.Unit.MILES);
        final double allowedArea = getAllowedArea(UserPreferences.Unit.MILES);
        // A NaN area is rejected, and an area may exceed the limit by less than 0.001 and still
        // pass.
        return !Double.isNaN(area) && (area - allowedArea < 0.001);
    }
}
