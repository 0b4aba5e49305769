package com.jalteren.sdk.ui.util;

import android.graphics.Rect;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.jalteren.sdk.model.GeoPoint;

import java.util.List;

public class ZoomToRoute {
    /**
     * Add some padding to the route (35% by default)
     * @param overviewPath The overview path of the route.
     * @param applyPadding If true, the bounding area of the route will be padded at all sides.
     * @return Properly bounds the route.
     */
    public static LatLngBounds getBoundsForRoute(List<GeoPoint> overviewPath, boolean applyPadding) {
        // Pads 35% of the span on each side, so a 1-degree-wide route becomes 1.7 degrees wide.
        return getBoundsForRoute(overviewPath, applyPadding, 0.35, 0.35);
    }

    /**
     * Add some padding to the route
     * @param overviewPath  The overview path of the route.
     * @param applyPadding  If true, the bounding area of the route will be padded at all sides.
     * @param horizontalPaddingPct  Fraction of the width to pad horizontal bounds.
     * @param verticalPaddingPct  Fraction of the height to pad vertical bounds.
     * @return  Properly bounds the route.
     */
    public static LatLngBounds getBoundsForRoute(List<GeoPoint> overviewPath, boolean applyPadding, double horizontalPaddingPct, double verticalPaddingPct) {
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        for (GeoPoint geoPoint : overviewPath) {
            boundsBuilder = boundsBuilder.include(GeoUtils.geoPointToLatLng(geoPoint));
        }
        LatLngBounds bounds = boundsBuilder.build();

        LatLng southwest = bounds.southwest;
        LatLng northeast = bounds.northeast;
        Rect rect = new Rect();
        // Degrees are scaled to micro-degrees, so 1 degree is 1,000,000 units. Top holds the
        // northern edge, so bottom - top is zero or negative.
        rect.left = (int) (southwest.longitude * 1E6);
        rect.right = (int) (northeast.longitude * 1E6);
        rect.top = (int) (northeast.latitude * 1E6);
        rect.bottom = (int) (southwest.latitude * 1E6);

        if (applyPadding) {

            double horizontalPadding = (rect.right - rect.left) * horizontalPaddingPct;
            // This value is negative because of the inverted top and bottom. Subtracting it from
            // top and adding it to bottom still moves both edges outward.
            double verticalPadding = (rect.bottom - rect.top) * verticalPaddingPct;

            rect.left = (int) (rect.left - horizontalPadding);
            rect.right = (int) (rect.right + horizontalPadding);
            rect.top = (int) (rect.top - verticalPadding);
            rect.bottom = (int) (rect.bottom + verticalPadding);
        }


        // min and max restore south-west and north-east order whatever the sign of the vertical
        // padding.
        southwest = new LatLng(Math.min(rect.bottom / 1E6, rect.top / 1E6),
                Math.min(rect.left / 1E6, rect.right / 1E6));
        northeast = new LatLng(Math.max(rect.bottom / 1E6, rect.top / 1E6),
                Math.max(rect.left / 1E6, rect.right / 1E6));
        return new LatLngBounds(southwest, northeast);
    }
}
