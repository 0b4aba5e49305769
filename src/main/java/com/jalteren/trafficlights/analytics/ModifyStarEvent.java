/*
 * Reports a star change as the ModifyStar event, carrying the action text, zoom level and star
 * total given at construction.
 */
package com.jalteren.trafficlights.analytics;

import org.json.JSONException;
import org.json.JSONObject;

public final class ModifyStarEvent implements AnalyticsEvent
{
    private final String action;
    private       float  zoomLevel;
    private       int    totalStars;

    public ModifyStarEvent(final String action, final float zoomLevel, final int totalStars)
    {
        this.action = action;
        this.zoomLevel = zoomLevel;
        this.totalStars = totalStars;
    }

    @Override
    public final String getEventName()
    {
        return "ModifyStar";
    }

    @Override
    public final JSONObject toJson()
    {
        final JSONObject object = new JSONObject();

        try
        {
            object.put("Action", action);
            // The float is widened to double, and Android's JSONObject.put throws JSONException
            // for NaN or infinite values, so such a zoom level makes toJson return null.
            object.put("ZoomLevel", zoomLevel);
            object.put("TotalStars", totalStars);
        }
        catch (final JSONException e)
        {
            return null;
        }

        return object;
    }
}
