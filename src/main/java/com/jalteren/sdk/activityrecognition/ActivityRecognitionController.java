/*
 * Turns activity-recognition results into integer codes for registered listeners. start builds a
 * GoogleApiClient only when the permission, the intent service and Play services were all found at
 * construction, and it registers a local broadcast receiver. From onConnected,
 * requestActivityUpdates hands the client a PendingIntent aimed at
 * ActivityRecognitionIntentService, whose broadcasts come back to that receiver. The receiver
 * drops repeats, keeps the newest DetectedActivity in lastActivity and passes it to
 * handleActivity, which notifies listeners at once or through a delayed Handler post. stop undoes
 * all of this and clears the listeners, pending posts and lastActivity.
 */
package com.jalteren.sdk.activityrecognition;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;
import com.jalteren.sdk.utils.Security;
import com.jalteren.sdk.utils.WakelockPool;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityRecognitionController
{
    protected static final Logger log = LoggerFactory.getLogger(ActivityRecognitionController.class);
    /**
     * Listeners are held through weak references, so registering does not keep a listener alive.
     * The copy-on-write list lets notifyListeners iterate while listeners are added or removed.
     * Entries whose referent was collected are skipped, and they stay in the list until stop
     * clears it.
     */
    private final CopyOnWriteArrayList<WeakReference<ActivityChangeListener>> listeners = new CopyOnWriteArrayList<>();

    /**
     * Last activity the receiver let through. It is null before the first broadcast and after
     * stop, and the receiver compares new results against it to drop repeats.
     */
    protected DetectedActivity lastActivity;
    private final BroadcastReceiver activityReceiver = new BroadcastReceiver()
    {
        @Override
        public final void onReceive(final Context context, final Intent intent)
        {
            // The wakelock keeps the device awake while the broadcast is handled. It is released
            // on both the early-return path and the normal path.
            int lockId = WakelockPool.obtain("activityDetectionReceiver:lock");

            final Bundle extras = intent.getExtras();
            // This key must match the extra name that ActivityRecognitionIntentService writes.
            final DetectedActivity activity = extras.getParcelable("activity_recognition_broadcast_extra");
            // Ignore a repeat of an activity that was already reported with enough confidence.
            if (ActivityRecognitionController.this.lastActivity != null
                    && activity != null
                    && ActivityRecognitionController.this.lastActivity.getType() == activity.getType()
                    && ActivityRecognitionController.this.lastActivity.f >= 60)
            {
                WakelockPool.release(lockId);
                return;
            }
            // Reached when there is no previous activity, the type differs, or the previous one
            // had f below 60. Example: a STILL with f 40 followed by another STILL lets the second
            // one through and it replaces the first. A third STILL is then dropped only if that
            // second one had f of 60 or more.
            ActivityRecognitionController.this.lastActivity = activity;
            handleActivity(ActivityRecognitionController.this.lastActivity);

            WakelockPool.release(lockId);
        }
    };

    /**
     * Delayed notifications are posted to this handler, and cancelPendingCallbacks empties it.
     */
    protected final Handler handler;
    /**
     * These three capability checks are fixed at construction, and start builds a client only when
     * all are true. A permission granted later is not seen by this instance.
     */
    private final boolean hasPermission;
    private final boolean hasRecognitionService;
    private final boolean playServicesAvailable;
    private final Context appContext;
    protected final LocalBroadcastManager broadcastManager;
    protected final IntentFilter intentFilter;
    protected PendingIntent activityPendingIntent;
    protected GoogleApiClient apiClient;

    /**
     * Listeners receive the codes chosen in handleActivity (1, 16 or 32), not DetectedActivity
     * types.
     */
    public interface ActivityChangeListener
    {
        void onActivityChanged(int activityId);
    }

    public ActivityRecognitionController(final Context context)
    {
        // Only the application context is kept, so the controller does not hold on to the caller's
        // context.
        this.appContext = context.getApplicationContext();
        this.hasPermission = Security.hasPermission(context, "com.google.android.gms.permission.ACTIVITY_RECOGNITION");

        // Check for our (or google server) version of the Intent Service
        final Intent recognitionService = new Intent(this.appContext, ActivityRecognitionIntentService.class);
        // True when the package manager resolves at least one service for this explicit intent.
        this.hasRecognitionService = this.appContext.getPackageManager().queryIntentServices(recognitionService, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;

        this.playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.appContext) == ConnectionResult.SUCCESS;
        this.intentFilter = new IntentFilter("activity_recognition_broadcast_action");
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
        // Handler() binds to the Looper of the constructing thread, so delayed notifications run
        // on that thread.
        this.handler = new Handler();
    }

    /**
     * A null hook is ignored. Adding the same hook twice creates two entries, and that hook is
     * then notified twice per change.
     */
    public void addActivityChangeListener(final ActivityChangeListener hook)
    {
        if (hook != null)
        {
            this.listeners.add(new WeakReference<>(hook));
        }
    }

    public void removeActivityChangeListener(final ActivityChangeListener hook)
    {
        if (hook != null)
        {
            for (final WeakReference<ActivityChangeListener> l : this.listeners)
            {
                // Matching uses equals, and the loop continues after a match, so every entry equal
                // to the hook is removed, not only the first.
                if (l != null && l.get() != null && l.get().equals(hook))
                {
                    this.listeners.remove(l);
                }
            }
        }
    }

    public synchronized void start()
    {
        if (!this.hasRecognitionService)
        {
            String className = ActivityRecognitionIntentService.class.getName();
        }

        final boolean available = this.hasPermission
                                && this.hasRecognitionService
                                && this.playServicesAvailable;
        // A new client is built only when none exists or the current one reports neither e() nor
        // f(). Otherwise a repeated start does nothing. The receiver is registered only together
        // with a new client.
        if (available && (this.apiClient == null || (!this.apiClient.e() && !this.apiClient.f())))
        {
            this.apiClient = new GoogleApiClient.Builder(this.appContext)
                    .addApi(ActivityRecognition.a)
                    .addConnectionCallbacks(this.connectionCallbacks)
                    .addOnConnectionFailedListener(this.connectionFailedListener)
                    .build();
            // After b() is called on the new client, the registered callbacks drive the next step:
            // onConnected calls requestActivityUpdates.
            this.apiClient.b();
            this.broadcastManager.registerReceiver(this.activityReceiver, this.intentFilter);
        }
    }

    /**
     * Field initializers run before the constructor body, so these callbacks exist by the time
     * start passes them to the builder.
     */
    private final GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks()
    {
        @Override
        public final void onConnectionSuspended(int i)
        {
            // The client is only touched here when it reports neither e() nor f().
            if (!ActivityRecognitionController.this.apiClient.e()
                    && !ActivityRecognitionController.this.apiClient.f())
            {
                ActivityRecognitionController.this.apiClient.d();
            }
        }

        @Override
        public final void onConnected(Bundle bundle)
        {
            requestActivityUpdates();
        }
    };

    private final GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener()
    {
        @Override
        public final void onConnectionFailed(ConnectionResult connectionResult)
        {
            log.warn("Connection failed with result: {}.", connectionResult);
        }
    };

    /**
     * Acts only when a client exists and reports e(). The PendingIntent is kept in
     * activityPendingIntent so stop can hand the same one back when removing updates.
     */
    protected final void requestActivityUpdates()
    {
        if (ActivityRecognitionController.this.apiClient != null
                && ActivityRecognitionController.this.apiClient.e())
        {
            Intent intent = new Intent(this.appContext, ActivityRecognitionIntentService.class);
            // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent
            // identity instead of creating new ones.
            this.activityPendingIntent = PendingIntent.getService(this.appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            try
            {
                ActivityRecognition.b.a(ActivityRecognitionController.this.apiClient, ActivityRecognitionController.this.activityPendingIntent);
            }
            catch (IllegalStateException e)
            {
                // An IllegalStateException from the request is not rethrown. d() is called on the
                // client instead.
                ActivityRecognitionController.this.apiClient.d();
            }
        }
    }

    /**
     * Does nothing if start never built a client.
     */
    public synchronized void stop()
    {
        if (this.apiClient != null)
        {
            if (this.activityPendingIntent != null)
            {
                try
                {
                    // A failure here is only logged, so the rest of the teardown still runs.
                    ActivityRecognition.b.b(this.apiClient, this.activityPendingIntent);
                }
                catch (IllegalStateException e)
                {
                    log.warn("Could not remove activity updates, client not connected.", e);
                }
                this.activityPendingIntent = null;
            }

            this.apiClient.c();
            // Dropping the reference makes the next start build a fresh client.
            this.apiClient = null;
            // Listeners are cleared as well, so callers must register again after a restart.
            this.listeners.clear();
            this.broadcastManager.unregisterReceiver(this.activityReceiver);
            // This drops any delayed code 32 notification that has not fired yet.
            cancelPendingCallbacks();
            // Resetting lastActivity keeps the first result after a restart from being discarded
            // as a repeat.
            this.lastActivity = null;
        }
    }

    /**
     * Maps a result to a listener code. Type 0 notifies code 1 at once. STILL with f of 60 or more
     * notifies code 32 after 120000 ms. ON_FOOT with f of 60 or more notifies code 16 at once.
     * Anything else sends nothing. Only type 0 cancels a pending code 32, so ON_FOOT can still be
     * followed by a delayed 32.
     */
    protected final void handleActivity(final DetectedActivity activity)
    {
        if (activity.getType() == 0)
        {
            // Cancelling first keeps an earlier STILL post from firing code 32 after code 1 was
            // sent.
            cancelPendingCallbacks();

            notifyListeners(1);
        }
        else if (activity.getType() == DetectedActivity.STILL && activity.f >= 60)
        {
            // Report after two minutes unless the pending callback is cancelled first.
            handler.postDelayed(new Runnable()
            {
                @Override
                public final void run()
                {
                    notifyListeners(32);
                }
            }, 120000L);
        }
        else if (activity.getType() == DetectedActivity.ON_FOOT && activity.f >= 60)
        {
            notifyListeners(16);
        }
        else if (activity.getType() == DetectedActivity.STILL)
        {
            int confidence = activity.f;
        }
    }

    private void cancelPendingCallbacks()
    {
        // Passing null removes every callback and message queued on this handler, not just the
        // STILL post.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the caller's thread, which is the receiver's thread or the handler's Looper thread
     * for the delayed code.
     */
    protected final void notifyListeners(final int activity)
    {
        for (final WeakReference<ActivityChangeListener> listenerRef : this.listeners)
        {
            final ActivityChangeListener listener = listenerRef.get();
            if (listener != null)
            {
                listener.onActivityChanged(activity);
            }
        }
    }
}
