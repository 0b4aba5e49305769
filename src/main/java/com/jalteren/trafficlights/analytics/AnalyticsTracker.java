package com.jalteren.trafficlights.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.utils.AppForegroundListener;
import com.mixpanel.android.mpmetrics.j;
import com.mixpanel.android.mpmetrics.l;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends analytics events to Mixpanel and records app foreground and background transitions.
 */
public class AnalyticsTracker implements AppForegroundListener.IForegroundListener
{
    private static final Logger log = LoggerFactory.getLogger(AnalyticsTracker.class);

    public j mixpanel;

    public AnalyticsTracker(final Context context)
    {
        if (mixpanel == null)
        {
            final Context ctx = context.getApplicationContext();

            // The API key comes from manifest metadata and is null when that entry is absent.
            mixpanel = j.a(ctx, getApiKey(ctx));

            // The support id is attached only if the SDK is already initialized when this tracker
            // is built.
            if (JalterenCore.isInitialized())
            {
                if (mixpanel != null)
                {
                    final String id = JalterenCore.getSupportId();

                    // Identify the user by the support id, falling back to the stored id
                    synchronized (mixpanel.b)
                    {
                        mixpanel.b.a(id);
                        final String storedId = mixpanel.b.c();
                        // A stored id from c() takes precedence, and b() is used only when that id
                        // is null.
                        final String distinctId = storedId == null ? mixpanel.b.b() : storedId;
                        mixpanel.c.a(distinctId);
                    }

                    try
                    {
                        final JSONObject props = new JSONObject();
                        props.put("SupportID", id);
                        // If building the JSON fails, the SupportID property is dropped silently,
                        // but the identification above still holds.
                        mixpanel.b.c(props);
                    }
                    catch (JSONException e)
                    { }
                }
            }
        }
    }

    /**
     * Requires a non-null mixpanel client.
     */
    public final void track(final AnalyticsEvent event)
    {
        event.toJson();
        mixpanel.a(event.getEventName(), event.toJson());
    }

    @Override
    public void onAppForegrounded()
    {
        // The start time is keyed by the event name, so the background call must send the same
        // name.
        final String eventName = ForegroundEvent.FOREGROUND.name;
        final long writeTime = System.currentTimeMillis();

        // Remember when the foreground event started, in memory and in the stored preferences
        synchronized (mixpanel.e)
        {
            mixpanel.e.put(eventName, writeTime);

            final l identity = mixpanel.b;

            try
            {
                // If get() fails with an interrupt or an execution error, only the in-memory time
                // is kept.
                final SharedPreferences.Editor editor = identity.a.get().edit();
                editor.putLong(eventName, writeTime);
                // apply() writes in the background and does not report write failures.
                editor.apply();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            catch (ExecutionException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAppBackgrounded()
    {
        // Sends the foreground event on leaving the foreground, under the same name as the stored
        // start time. Its properties are null.
        mixpanel.a(ForegroundEvent.FOREGROUND.name, ForegroundEvent.FOREGROUND.toJson());
    }

    private static String getApiKey(Context context)
    {
        // Stays null when the package or the metadata bundle is missing. The NullPointerException
        // case covers a null metaData.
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
