/*
 * Records which map filters are enabled, as a comma-separated list fixed when the event is built,
 * and reports it under the key List Type.
 */
package com.jalteren.trafficlights.analytics;

import android.text.TextUtils;

import com.jalteren.sdk.utils.Flags;
import com.jalteren.trafficlights.preferences.AlertPreferences;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class MapFilterMenuEvent implements AnalyticsEvent
{
    private String filterList;

    public MapFilterMenuEvent(final AlertPreferences prefs)
    {
        final List<String> list = new LinkedList<>();

        // Alert filters come from one flags value, while parking and cameras come from separate
        // boolean preferences.
        final Flags alertFlags = new Flags(prefs.getAlertFlags());

        // Names of the enabled alert filters, in menu order
        if(alertFlags.isOn(8))
            list.add("accidents");

        if(alertFlags.isOn(128))
            list.add("closures");

        if(alertFlags.isOn(64))
            list.add("hazards");

        if(alertFlags.isOn(4))
            list.add("congestion");

        if(alertFlags.isOn(1))
            list.add("construction");

        if(alertFlags.isOn(2))
            list.add("events");

        if(alertFlags.isOn(32))
            list.add("police");

        if(prefs.getShowParking())
            list.add("parking");

        if(prefs.getShowCameras())
            list.add("cameras");

        // For example, if only isOn(8) and isOn(32) hold and parking is shown, filterList is
        // "accidents,police,parking"; with nothing enabled it is "".
        filterList = TextUtils.join(",", list);
    }

    @Override
    public final String getEventName()
    {
        return "MapFilterMenu";
    }

    @Override
    public final JSONObject toJson()
    {
        final JSONObject object = new JSONObject();

        try
        {
            object.put("List Type", filterList);
        }
        catch (final JSONException e)
        {
            // A failed put yields null, which track sends as an event without properties.
            return null;
        }

        return object;
    }
}
