/*
 * The single Foreground analytics event, exposed as FOREGROUND. The private constructor allows no
 * other instances, and AnalyticsTracker reads name directly for timing.
 */
package com.jalteren.trafficlights.analytics;

import org.json.JSONObject;

public final class ForegroundEvent implements AnalyticsEvent
{
    final String name;

    public static final ForegroundEvent FOREGROUND = new ForegroundEvent("Foreground");

    private ForegroundEvent(final String name)
    {
        this.name = name;
    }

    @Override
    public final String toString()
    {
        return name;
    }

    @Override
    public final String getEventName()
    {
        return toString();
    }

    @Override
    public final JSONObject toJson()
    {
       // No properties: the event is sent with only its name.
       return null;
    }
}
