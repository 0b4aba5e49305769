/*
 * Builds color swatches for drawing routes, resolving each color resource through
 * CompatUtils.getColor with the context's theme. getQualityColor turns a traffic quality level
 * into a four-color RouteColorSwatch, while getSecondaryRouteColor returns a three-color
 * ColorSwatch with no text color.
 */
package com.jalteren.sdk.ui.util;

import android.content.Context;

import com.jalteren.sdk.ui.maps.R;

public class RouteColorUtils {

    public static RouteColorSwatch getQualityColor(Context context, int intQuality) {
        RouteColorSwatch swatch;
        // Levels run from 0, stop-and-go, through heavy and moderate to 3, free flow; any other
        // value, such as -1 or 4, falls to the unavailable colors, so a swatch is always returned.
        // For example, intQuality 2 yields the traffic_moderate normal, light, dark and text
        // colors.
        switch (intQuality) {
            case 0:
                swatch = new RouteColorSwatch(
                        CompatUtils.getColor(context, R.color.traffic_stop_and_go_normal),
                        CompatUtils.getColor(context, R.color.traffic_stop_and_go_light),
                        CompatUtils.getColor(context, R.color.traffic_stop_and_go_dark),
                        CompatUtils.getColor(context, R.color.traffic_stop_and_go_text));
                break;
            case 1:
                swatch = new RouteColorSwatch(
                        CompatUtils.getColor(context, R.color.traffic_heavy_normal),
                        CompatUtils.getColor(context, R.color.traffic_heavy_light),
                        CompatUtils.getColor(context, R.color.traffic_heavy_dark),
                        CompatUtils.getColor(context, R.color.traffic_heavy_text));
                break;
            case 2:
                swatch = new RouteColorSwatch(
                        CompatUtils.getColor(context, R.color.traffic_moderate_normal),
                        CompatUtils.getColor(context, R.color.traffic_moderate_light),
                        CompatUtils.getColor(context, R.color.traffic_moderate_dark),
                        CompatUtils.getColor(context, R.color.traffic_moderate_text));
                break;
            case 3:
                swatch = new RouteColorSwatch(
                        CompatUtils.getColor(context, R.color.traffic_free_flow_normal),
                        CompatUtils.getColor(context, R.color.traffic_free_flow_light),
                        CompatUtils.getColor(context, R.color.traffic_free_flow_dark),
                        CompatUtils.getColor(context, R.color.traffic_free_flow_text));
                break;
            default:
                swatch = new RouteColorSwatch(
                        CompatUtils.getColor(context, R.color.traffic_unavailable_normal),
                        CompatUtils.getColor(context, R.color.traffic_unavailable_light),
                        CompatUtils.getColor(context, R.color.traffic_unavailable_dark),
                        CompatUtils.getColor(context, R.color.traffic_unavailable_text));
                break;
        }
        return swatch;
    }

    public static ColorSwatch getSecondaryRouteColor(Context context) {
        // Resolves the three colors on every call; nothing is cached, so the context's current
        // theme applies each time.
        return new ColorSwatch(
                CompatUtils.getColor(context, R.color.secondary_route_normal),
                CompatUtils.getColor(context, R.color.secondary_route_light),
                CompatUtils.getColor(context, R.color.secondary_route_dark));
    }
}
