/*
 * Reports the StarView event, carrying the screen it was launched from under the key LaunchScreen.
 */
package com.jalteren.trafficlights.analytics;

import org.json.JSONException;
import org.json.JSONObject;

public final class StarViewEvent implements AnalyticsEvent
{
    private final String launchScreen;

    public StarViewEvent(final String launchedFrom)
    {
        this.launchScreen = launchedFrom;
    }

    @Override
    public final String getEventName()
    {
        return "StarView";
    }

    @Override
    public final JSONObject toJson()
    {
        final JSONObject object = new JSONObject();

        try
        {
            // A null launchedFrom makes Android's put remove the key, giving an empty object
            // rather than an exception.
            object.put("LaunchScreen", launchScreen);
        }
        catch (final JSONException e)
        {
            return null;
        }

        return object;
    }
}
