/*
 * Handles the geofencing intents sent through the PendingIntents that FusedLocationTracker
 * registers for each fence. doWakefulWork rebuilds a GeofencingEvent from the intent extras and
 * collects the request ids of its geofences. Unless it returns early, an enter, exit or dwell
 * transition sends one local broadcast per id through the GeofenceBroadcaster created in onCreate.
 * Each broadcast carries the triggering location, and an unknown transition sends nothing.
 */
package com.jalteren.sdk.geolocation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.internal.zzarz;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.WakefulIntentService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeofenceIntentService extends WakefulIntentService {

    private static final Logger LOG = LoggerFactory.getLogger(GeofenceIntentService.class);
    protected GeofenceBroadcaster geofenceBroadcaster;

    public GeofenceIntentService() {
        super("GeofenceIntentService");
        setIntentRedelivery(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Made once the service is attached: the broadcaster asks the context for the application.
        geofenceBroadcaster = new GeofenceBroadcaster(this);
    }

    /**
     * Reports the manifest enabled flag of this service; if the service is not declared for the
     * package, NameNotFoundException is caught and the answer is false.
     */
    public static boolean isAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName cn = new ComponentName(context, GeofenceIntentService.class);
        try {
            return pm.getServiceInfo(cn, 0).enabled;
        } catch (PackageManager.NameNotFoundException ignore) {
            return false;
        }
    }

    @Override
    public void doWakefulWork(Intent intent) {
        // A null intent is ignored.
        if (intent == null) {
            return;
        }

        // Read the geofencing event from the intent extras
        int errorCode = intent.getIntExtra("gms_error_code", -1);
        // Only the enter, exit and dwell constants survive; a missing extra or any other value
        // becomes -1. For example, an extra of 3 matches none of 1, 2 and 4, so transition is -1,
        // the switch below falls to its default and nothing is broadcast.
        int transitionExtra = intent.getIntExtra("com.google.android.location.intent.extra.transition", -1);
        int transition = transitionExtra != -1
                && (transitionExtra == Geofence.GEOFENCE_TRANSITION_ENTER
                || transitionExtra == Geofence.GEOFENCE_TRANSITION_EXIT
                || transitionExtra == Geofence.GEOFENCE_TRANSITION_DWELL) ? transitionExtra : -1;
        // An absent list leaves geofences null; otherwise each byte array yields one Geofence, in
        // list order.
        ArrayList<byte[]> serializedGeofences =
                (ArrayList<byte[]>) intent.getSerializableExtra("com.google.android.location.intent.extra.geofence_list");
        ArrayList<Geofence> geofences;
        if (serializedGeofences == null) {
            geofences = null;
        } else {
            geofences = new ArrayList<Geofence>(serializedGeofences.size());
            for (byte[] bytes : serializedGeofences) {
                geofences.add(zzarz.a(bytes));
            }
        }
        Location location = (Location) intent.getParcelableExtra("com.google.android.location.intent.extra.triggering_location");
        GeofencingEvent geofencingEvent = new GeofencingEvent(errorCode, transition, geofences, location);

        if (geofencingEvent.a != -1) {
            return;
        }

        int geofenceTransition = geofencingEvent.b;
        final Location triggeringLocation = geofencingEvent.d;
        // These request ids are the strings GeofenceBroadcaster puts after the colon in each
        // action, so receivers registered for a fence id match them.
        List<String> triggeringGeofences = CollectionUtils.map(geofencingEvent.c, new CollectionUtils.IFunction<Geofence, String>() {
            @Override
            public String apply(Geofence geofence) {
                return geofence.getRequestId();
            }
        });
        String transitionDescription;
        CollectionUtils.IFunction<String, Void> intentSender = null;
        // Each known transition picks the matching action builder, and every broadcast for this
        // event carries the same triggeringLocation.
        switch (geofenceTransition) {
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                transitionDescription = "Dwell";
                intentSender = new CollectionUtils.IFunction<String, Void>() {
                    @Override
                    public Void apply(String geofenceId) {
                        geofenceBroadcaster.sendLocationBroadcast(GeofenceBroadcaster.dwellAction(geofenceId), triggeringLocation);
                        return null;
                    }
                };
                break;
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                transitionDescription = "Entered";
                intentSender = new CollectionUtils.IFunction<String, Void>() {
                    @Override
                    public Void apply(String geofenceId) {
                        geofenceBroadcaster.sendLocationBroadcast(GeofenceBroadcaster.enterAction(geofenceId), triggeringLocation);
                        return null;
                    }
                };
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                transitionDescription = "Exited";
                intentSender = new CollectionUtils.IFunction<String, Void>() {
                    @Override
                    public Void apply(String geofenceId) {
                        geofenceBroadcaster.sendLocationBroadcast(GeofenceBroadcaster.exitAction(geofenceId), triggeringLocation);
                        return null;
                    }
                };
                break;

            default:
                transitionDescription = "Unknown transition";
        }

        // intentSender stays null only in the default case, which is what keeps unknown
        // transitions from broadcasting.
        if (intentSender != null) {
            for (String fenceId : triggeringGeofences) {
                intentSender.apply(fenceId);
            }
        }

        StringBuilder details = new StringBuilder();
        details.append(transitionDescription);
        details.append(" @ ");
        details.append(triggeringLocation.getLatitude());
        details.append(":");
        details.append(triggeringLocation.getLongitude());
        details.append(" - ");
        details.append(TextUtils.join(", ", triggeringGeofences));
    }
}
