/*
 * Contract for analytics events: each one supplies the name and the JSON properties that
 * AnalyticsTracker.track sends together.
 */
package com.jalteren.trafficlights.analytics;

import org.json.JSONObject;

public interface AnalyticsEvent
{
    public String getEventName();
    public JSONObject toJson();
}
