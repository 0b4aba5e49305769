/*
 * Tracks location through the Play Services fused provider and sends geofence adds and removals
 * through the same GoogleApiClient. start keeps a weak listener and either requests updates or
 * calls into the client, whose onConnected callback later runs onClientConnected to request
 * updates and drain both geofence queues. requestLocationUpdates builds a LocationRequest with a
 * broadcast PendingIntent whose action is stored per instance tag in shared preferences, and a
 * receiver registered for that action turns the broadcasts into dispatchLocation calls.
 * locationRequest, pendingIntent and receiver are set and cleared together. stop resets them and
 * priority, and a priority change while tracking removes the request and rebuilds it from the
 * removal callback.
 */
package com.jalteren.sdk.geolocation;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.config.LocationSourceConfig;
import com.jalteren.sdk.utils.ContextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link com.jalteren.sdk.geolocation.LocationTracker} implementation
 * based on Google Play Services Location API
 */
public class FusedLocationTracker implements LocationTracker {
    /**
     * Built in the constructor with LocationServices.API; every update, geofence and location call
     * in this class goes through it.
     */
    protected final GoogleApiClient client;

    /**
     * Application context of the one passed in; the receiver and the PendingIntents are registered
     * against it.
     */
    protected final Context context;
    protected final Logger logger;
    protected final LocationPreferences preferenceHolder;
    protected final LocationUpdateRemover updateRemover;
    /**
     * Non-null exactly while a location request is set up; start skips work when it is set, and
     * dispatchLocation stops tracking when it is null.
     */
    protected LocationRequest locationRequest;
    /**
     * Created together with locationRequest, and cancelled on stop or when the request is rebuilt.
     */
    protected PendingIntent pendingIntent;
    /**
     * Registered for the same action as pendingIntent, and unregistered through ContextUtils on
     * stop or rebuild.
     */
    protected LocationUpdateReceiver receiver;
    /**
     * Starts at PRIORITY_NO_POWER and returns to it on stop; setPriority stores only the four
     * LocationRequest priorities it accepts.
     */
    protected int priority = LocationRequest.PRIORITY_NO_POWER;
    /**
     * Weak, so the tracker does not keep the listener reachable; non-null marks a started tracker,
     * and once the referent is cleared the next location stops tracking.
     */
    private WeakReference<LocationUpdateListener> listenerRef;

    /**
     * Taken from the config's refresh interval and put into each new LocationRequest.
     */
    private long interval;

    /**
     * Taken from the config's max interval and put into each new LocationRequest.
     */
    private long fastestInterval;
    /**
     * Trimmed, non-blank tag that names the logger and prefixes both the preference key and the
     * broadcast action.
     */
    private String instanceTag;
    /**
     * Geofences waiting to be added and ids waiting to be removed. Both are drained when the
     * client is ready, either directly or from onClientConnected.
     */
    private final CopyOnWriteArrayList<Geofence> geofences = new CopyOnWriteArrayList<Geofence>();
    private final CopyOnWriteArrayList<String> geofenceIds = new CopyOnWriteArrayList<String>();

    /**
     * Intervals come from JalterenCore's global configuration, read once here.
     */
    public FusedLocationTracker(Context context, String instanceTag) {
        this(context, instanceTag, new LocationPreferences(context), JalterenCore.getConfiguration().getLocationSourceConfig());
    }

    private FusedLocationTracker(
            Context context,
            String instanceTag,
            LocationPreferences preferenceHolder,
            LocationSourceConfig config) {
        // Rejects null, empty and whitespace-only tags; for example "  " fails the trim check,
        // while " gps " passes, is stored as "gps" and gives the logger name "FusedLocationTracker
        // [gps]".
        if (TextUtils.isEmpty(instanceTag) || TextUtils.isEmpty(instanceTag.trim())) {
            throw new IllegalArgumentException("instanceTag");
        }
        this.context = context.getApplicationContext();
        this.instanceTag = instanceTag.trim();
        this.preferenceHolder = preferenceHolder;
        this.interval = config.getRefreshInterval();
        this.fastestInterval = config.getMaxInterval();
        this.logger = LoggerFactory.getLogger(FusedLocationTracker.class.getSimpleName() + " [" + this.instanceTag + "]");
        this.updateRemover = new LocationUpdateRemover(this.logger);

        // Both callbacks route into the tracker's own handlers, so connection events decide when
        // updates are requested and geofence queues drained.
        GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public final void onConnected(Bundle bundle) {
                onClientConnected();
            }

            @Override
            public final void onConnectionSuspended(int i) {
                onClientConnectionSuspended();
            }
        };
        GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public final void onConnectionFailed(ConnectionResult connectionResult) {
            }
        };

        client = new GoogleApiClient
                .Builder(context, connectionCallbacks, connectionFailedListener)
                .addApi((Api) LocationServices.API)
                .build();
    }

    /**
     * Starts tracking
     */
    @Override
    public void start(LocationUpdateListener listener) {
        // The reference is replaced on every call, even when a request already exists, so a second
        // start only swaps the listener.
        listenerRef = new WeakReference<LocationUpdateListener>(listener);
        if (locationRequest == null && client.e()) {
            requestLocationUpdates();
        } else if (locationRequest == null && !client.f() && !client.e()) {
            client.b();
        }
    }

    /**
     * Stops tracking
     */
    @Override
    public void stop() {
        // Captured first because pendingIntent is nulled below, while removeUpdates runs
        // afterwards and needs the intent the request was made with.
        final PendingIntent updateIntent = pendingIntent;
        if (receiver != null) {
            ContextUtils.unregisterReceiverSafely(context, receiver);
            receiver = null;
        }
        if (pendingIntent != null) {
            pendingIntent.cancel();
            pendingIntent = null;
        }
        // With the request and listener cleared, later dispatchLocation calls stop again and
        // onClientConnected skips requesting updates.
        locationRequest = null;
        listenerRef = null;
        priority = LocationRequest.PRIORITY_NO_POWER;
        // client.c() is deferred to the removal callback, so it runs only after removeUpdates has
        // reported its result.
        if (client.e()) {
            final GoogleApiClient client_ = this.client;
            updateRemover.removeUpdates(client, updateIntent, new ResultCallback() {
                @Override
                public final void onResult(Result result) {
                    client_.c();
                }
            });
        }
    }

    /**
     * Runs from the client's onConnected callback; updates resume only for a started tracker,
     * while queued geofences are sent whether or not tracking is on.
     */
    protected final void onClientConnected() {
        if (client.e() && !client.f()) {
            if (listenerRef != null) {
                requestLocationUpdates();
            }
            addPendingGeofences();
            removePendingGeofences();
        }
    }

    /**
     * Acts only while a listener is held, so a stopped tracker leaves the client alone on
     * suspension.
     */
    protected final void onClientConnectionSuspended() {
        if (listenerRef != null) {
            client.d();
        }
    }

    /**
     * Synchronized, and reached from start, onClientConnected, setPriority and its own removal
     * callback.
     */
    protected final synchronized void requestLocationUpdates() {
        // With a request already active, updates are removed first and the rebuild happens only in
        // the callback: when the Status reports b(), receiver, intent and request are cleared and
        // the method calls itself, now taking the else branch with the current priority. For
        // example, setPriority(PRIORITY_HIGH_ACCURACY) while tracking arrives here, and the
        // rebuilt request carries the new priority.
        if (locationRequest != null) {
            final GoogleApiClient client = this.client;
            final LocationUpdateRemover updateRemover = this.updateRemover;

            final ResultCallback removeCallback;
            removeCallback = new ResultCallback() {
                @Override
                public final void onResult(Result result) {
                    Status status = (Status) result;
                    if (status.b()) {
                        if (receiver != null) {
                            ContextUtils.unregisterReceiverSafely(context, receiver);
                        }
                        if (pendingIntent != null) {
                            pendingIntent.cancel();
                            pendingIntent = null;
                        }
                        locationRequest = null;
                        requestLocationUpdates();
                    }
                }
            };
            updateRemover.removeUpdates(client, pendingIntent, removeCallback);
        } else {
            // fastestInterval, priority and interval from the fields go into the fresh request.
            final LocationRequest request = LocationRequest.create();
            request.b(fastestInterval);
            request.a(priority);
            request.a(interval);
            LocationPreferences holder = this.preferenceHolder;
            String instanceTag = this.instanceTag;
            // The action is kept under "<tag>_intent_action_name", so later trackers with the same
            // tag reuse it; a new one is stored only when the key is missing or empty. The mask
            // clears the hash's sign bit, so tag "gps" with hash -5 gives
            // "gps_2147483643.LOCATION_CHANGED_ACTION".
            String intentActionKey = instanceTag + "_intent_action_name";
            String intentAction =
                    String.format(Locale.US, "%s_%d", instanceTag, UUID.randomUUID().hashCode() & Integer.MAX_VALUE)
                            + ".LOCATION_CHANGED_ACTION";
            String storedIntentAction;
            if (holder.preferences.contains(intentActionKey)) {
                storedIntentAction = holder.preferences.getString(intentActionKey, null);
                if (!TextUtils.isEmpty(storedIntentAction)) {
                    intentAction = storedIntentAction;
                } else {
                    holder.preferences.edit().putString(intentActionKey, intentAction).apply();
                }
            } else {
                holder.preferences.edit().putString(intentActionKey, intentAction).apply();
            }
            // Receiver, filter and PendingIntent all use the same action, so the provider's
            // broadcasts reach this receiver; request code 0 with FLAG_UPDATE_CURRENT reuses a
            // matching existing PendingIntent and updates its extras.
            LocationUpdateReceiver updateReceiver = new LocationUpdateReceiver();
            IntentFilter filter = new IntentFilter(intentAction);
            PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent(intentAction), PendingIntent.FLAG_UPDATE_CURRENT);

            // Assigned before the receiver is registered and the client is called, so the location
            // dispatched below finds locationRequest non-null instead of stopping tracking.
            locationRequest = request;
            pendingIntent = intent;
            receiver = updateReceiver;
            context.registerReceiver(receiver, filter);

            // When client.e() is false only client.d() is called, but the request stays set, so
            // the next requestLocationUpdates call takes the removal branch first.
            if (client.e()) {
                GoogleApiClient apiClient = this.client;
                final LocationRequest updateRequest = locationRequest;
                final PendingIntent updateIntent = pendingIntent;
                final ResultCallback callback = new ResultCallback() {
                    @Override
                    public final void onResult(Result result) {
                    }
                };
                if (apiClient.e()) {
                    try {
                        // An IllegalStateException from the request is caught and ignored; the
                        // request, intent and receiver set above stay in place.
                        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, updateRequest, updateIntent).setResultCallback(new ResultCallback() {
                            @Override
                            public final void onResult(Result result) {
                                final Status status = (Status) result;
                                if (callback != null) {
                                    callback.onResult(status);
                                }
                            }
                        });
                    } catch (IllegalStateException ignore) {
                    }
                }
                apiClient = this.client;
                // Whatever Location FusedLocationApi.a returns is dispatched right away;
                // dispatchLocation drops null.
                Location location = LocationServices.FusedLocationApi.a(apiClient);
                dispatchLocation(location);
            } else {
                client.d();
            }
        }
    }

    /**
     * Null means PRIORITY_NO_POWER, any value outside the four LocationRequest priorities is
     * ignored, and an unchanged value returns early. A real change is stored and, only while
     * started, rebuilds the request through requestLocationUpdates. For example, setPriority(null)
     * after stop meets PRIORITY_NO_POWER already stored and returns at the equality check.
     */
    public void setPriority(Integer newPriority) {
        if (newPriority == null) {
            newPriority = LocationRequest.PRIORITY_NO_POWER;
        }
        switch (newPriority) {
            case LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY:
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
            case LocationRequest.PRIORITY_LOW_POWER:
            case LocationRequest.PRIORITY_NO_POWER:
                break;
            default:
                return;
        }

        if (priority == newPriority) {
            return;
        }

        priority = newPriority;

        if (listenerRef != null) {
            requestLocationUpdates();
        }
    }

    /**
     * A null location is ignored. A non-null one stops the tracker when no request is active or
     * the weakly held listener is gone; otherwise it goes to onLocationChanged.
     */
    protected final void dispatchLocation(Location location) {
        if (location != null) {
            if (locationRequest == null) {
                stop();
                return;
            }

            LocationUpdateListener listener = listenerRef != null ? listenerRef.get() : null;
            if (listener != null) {
                listener.onLocationChanged(location);
            } else {
                stop();
            }
        }
    }

    /**
     * The fence is queued first, so it is sent either now or later from onClientConnected.
     */
    public void addGeofence(Geofence fence) {
        geofences.add(fence);
        if (!client.e()) {
            client.d();
        } else {
            addPendingGeofences();
        }
    }

    private synchronized void addPendingGeofences() {
        if (geofences.isEmpty()) {
            return;
        }

        // Each fence gets its own request and pending intent. The request code is
        // fence.getRequestId().hashCode(), so equal strings share one intent, which FLAG_UPDATE_CURRENT
        // updates.
        List<Geofence> queued = new ArrayList<Geofence>(geofences);
        for (Geofence fence : queued) {
            com.google.android.gms.location.GeofencingRequest request = new GeofencingRequest.Builder()
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                    .addGeofences(Collections.singletonList(fence))
                    .build();

            Intent intent = new Intent(context, GeofenceIntentService.class);
            // For example, request id "home" gives request code 3208415; each fence's intent
            // targets GeofenceIntentService, which handles the transitions.
            PendingIntent pendingIntent = PendingIntent.getService(context, fence.getRequestId().hashCode(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            LocationServices.GeofencingApi.addGeofences(this.client, request, pendingIntent).setResultCallback(new ResultCallback() {
                @Override
                public final void onResult(Result result) {
                }
            });
        }
        // The sent fences leave the queue regardless of the results, so a failed add is not retried.
        geofences.removeAll(queued);
    }

    /**
     * The id is queued first, so it is removed either now or later from onClientConnected.
     */
    public void removeGeofence(String geofenceId) {
        geofenceIds.add(geofenceId);
        if (!client.e()) {
            client.d();
        } else {
            removePendingGeofences();
        }
    }

    /**
     * Sends all queued ids in one removeGeofences call, then drops those ids from the queue
     * whatever the result.
     */
    private synchronized void removePendingGeofences() {
        if (geofenceIds.isEmpty()) {
            return;
        }

        List<String> fences = new ArrayList<String>(geofenceIds);
        LocationServices.GeofencingApi.removeGeofences(client, fences).setResultCallback(new ResultCallback() {
            @Override
            public final void onResult(Result result) {
            }
        });

        geofenceIds.removeAll(fences);
    }

    /**
     * Wraps the private "LocationSourcePreferences" file; all trackers share it and keep their
     * entries apart by the tag in each key.
     */
    final static class LocationPreferences {
        final SharedPreferences preferences;

        LocationPreferences(Context context) {
            preferences = context.getSharedPreferences("LocationSourcePreferences", Context.MODE_PRIVATE);
        }
    }

    /**
     * Non-static so each broadcast reaches this tracker's dispatchLocation; intents without a
     * LocationResult are ignored and the carried locations are dispatched in order.
     */
    private final class LocationUpdateReceiver extends BroadcastReceiver {

        protected LocationUpdateReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            final LocationResult result = LocationResult.extractResult(intent);
            if (result != null) {
                for (Location location : result.c) {
                    dispatchLocation(location);
                }
            }
        }
    }

    /**
     * Calls removeLocationUpdates only when client.e() holds; otherwise, or when an
     * IllegalStateException is thrown, the callback is never invoked, so whatever stop or
     * requestLocationUpdates chains from it does not run.
     */
    final static class LocationUpdateRemover {

        protected final Logger logger;

        protected LocationUpdateRemover(Logger logger) {
            this.logger = logger;
        }

        public final void removeUpdates(final GoogleApiClient client,
                                        PendingIntent pendingIntent,
                                        final ResultCallback<Status> callback) {
            if (client.e()) {
                try {
                    LocationServices.FusedLocationApi.removeLocationUpdates(client, pendingIntent).setResultCallback(new ResultCallback() {
                        @Override
                        public final void onResult(Result result) {
                            Status status = (Status) result;
                            if (callback != null) {
                                callback.onResult(status);
                            }
                        }
                    });
                } catch (IllegalStateException ignore) {
                }
            }
        }
    }
}
