/*
 * Sends analytics events to Mixpanel and times how long the app stays in the foreground. The
 * constructor gets the Mixpanel instance using an API key from the manifest. If the SDK is already
 * initialized at that moment, it identifies the user by the support id and registers that id as a
 * super property. track forwards any AnalyticsEvent's name and JSON, while the foreground
 * callbacks start a timer and then report the Foreground event.
 */
package com.jalteren.trafficlights.analytics;

import android.content.Context;
import android.content.pm.PackageManager;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.utils.AppForegroundListener;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyticsTracker implements AppForegroundListener.IForegroundListener
{
    private static final Logger log = LoggerFactory.getLogger(AnalyticsTracker.class);

    public MixpanelAPI mixpanel;

    public AnalyticsTracker(final Context context)
    {
        if (mixpanel == null)
        {
            final Context ctx = context.getApplicationContext();

            // getApiKey returns null when the meta-data is absent, and the instance is still
            // requested with that key.
            mixpanel = MixpanelAPI.getInstance(ctx, getApiKey(ctx));

            // If the SDK initializes only after this tracker is built, neither identify nor the
            // super property is set here.
            if (JalterenCore.isInitialized())
            {
                if (mixpanel != null)
                {
                    final String id = JalterenCore.getSupportId();

                    // Identify the user by the support id
                    mixpanel.identify(id);

                    try
                    {
                        final JSONObject props = new JSONObject();
                        props.put("SupportID", id);
                        // Super properties are attached to every later event, so each tracked
                        // event carries SupportID; a JSONException just skips this.
                        mixpanel.registerSuperProperties(props);
                    }
                    catch (JSONException e)
                    { }
                }
            }
        }
    }

    public final void track(final AnalyticsEvent event)
    {
        event.toJson();
        // A null toJson result, as ForegroundEvent always returns, sends the event with no
        // properties.
        mixpanel.track(event.getEventName(), event.toJson());
    }

    @Override
    public void onAppForegrounded()
    {
        final String eventName = ForegroundEvent.FOREGROUND.name;

        // Remember when the foreground event started, in memory and in the stored preferences
        mixpanel.timeEvent(eventName);
    }

    @Override
    public void onAppBackgrounded()
    {
        // Tracking the same name that was passed to timeEvent lets Mixpanel attach the elapsed
        // foreground time; no other properties are sent.
        mixpanel.track(ForegroundEvent.FOREGROUND.name, ForegroundEvent.FOREGROUND.toJson());
    }

    private static String getApiKey(Context context)
    {
        String apiKey = null;

        try
        {
            apiKey = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("com.mixpanel.ApiKey");
        }
        catch (PackageManager.NameNotFoundException | NullPointerException e)
        {
        }

        return apiKey;
    }
}
