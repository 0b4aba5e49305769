/*
 * Records which slowdown severity levels are enabled, as a comma-separated list fixed at
 * construction, and reports it under the key List for the Slowdowns event.
 */
package com.jalteren.trafficlights.analytics;

import android.text.TextUtils;

import com.jalteren.sdk.utils.Flags;
import com.jalteren.trafficlights.preferences.AlertPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SlowdownsEvent implements AnalyticsEvent
{
    private String slowdownList;

    public SlowdownsEvent(final AlertPreferences prefs)
    {
        // Unlike the alert flags in MapFilterMenuEvent, this preference already returns a Flags
        // object, so no wrapping is needed.
        final Flags slowdowns = prefs.getSlowdownSeverity();

        final List<String> list = new ArrayList<>();

        // Each enabled severity bit is reported by its level number
        if(slowdowns.isOn(1))
            list.add("1");

        if(slowdowns.isOn(2))
            list.add("2");

        // Bit values double while labels count up by one, so 4 maps to "3" and 16 to "5"; if
        // isOn(1) and isOn(8) hold, slowdownList is "1,4", and with none on it is "".
        if(slowdowns.isOn(4))
            list.add("3");

        if(slowdowns.isOn(8))
            list.add("4");

        if(slowdowns.isOn(16))
            list.add("5");

        slowdownList = TextUtils.join(",", list);
    }

    @Override
    public final String getEventName()
    {
        return "Slowdowns";
    }

    @Override
    public final JSONObject toJson()
    {
        final JSONObject object = new JSONObject();

        try
        {
            object.put("List", slowdownList);
        }
        catch (final JSONException e)
        {
            return null;
        }

        return object;
    }
}
