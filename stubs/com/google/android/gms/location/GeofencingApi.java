// Stand-in for Google Play services' GeofencingApi (play-services-location): watches every
// location Android's LocationManager finds (passive provider) and sends a registered geofence's
// PendingIntent when the location enters or leaves it, or has stayed inside for the loitering
// delay. The intent carries what GeofencingEvent reads: the transition, the geofence (in the bytes
// that internal.zzarz reads) and the triggering location.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {
    private final Map<String, Fence> fences = new LinkedHashMap<String, Fence>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private final android.location.LocationListener watcher = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            check(location);
        }
    };

    GeofencingApi() {
    }

    /**
     * This stub puts no limit on how many geofences are added, while the library refuses more than
     * 100 active geofences per app.
     */
    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
        Location last = LocationServices.FusedLocationApi.a(client);
        if (context != client.getContext()) {
            // A new application starts with no geofences.
            fences.clear();
            context = client.getContext();
            // This stub watches only the passive provider, so a crossing is seen only when some
            // other source finds a location, while the library asks for locations itself.
            FusedLocationProviderApi.manager(context).requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, watcher, Looper.getMainLooper());
        }
        for (Geofence geofence : request.geofences) {
            Fence old = fences.put(geofence.requestId, new Fence(geofence, intent, request.initialTrigger));
            if (old != null) {
                handler.removeCallbacksAndMessages(old);
            }
        }
        if (last != null) {
            check(last);
        }
        return new PendingResult<Status>(Status.SUCCESS);
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        LocationServices.context(client);
        for (String id : requestIds) {
            remove(fences.get(id));
        }
        return new PendingResult<Status>(Status.SUCCESS);
    }

    private synchronized void check(Location location) {
        for (Fence fence : new ArrayList<Fence>(fences.values())) {
            Geofence geofence = fence.geofence;
            // This stub checks expiry only when a location arrives, so an expired fence stays
            // registered until then, while the library drops it at its expiration time.
            if (fence.expiresAt >= 0 && SystemClock.elapsedRealtime() > fence.expiresAt) {
                remove(fence);
                continue;
            }
            float[] distance = new float[1];
            Location.distanceBetween(geofence.latitude, geofence.longitude, location.getLatitude(), location.getLongitude(), distance);
            boolean inside = distance[0] <= geofence.radius;
            Boolean wasInside = fence.inside;
            fence.inside = inside;
            if (wasInside == null) {
                // First location after adding: only the request's initial triggers count.
                if (inside && (fence.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                    fire(fence, Geofence.GEOFENCE_TRANSITION_ENTER, location);
                } else if (!inside && (fence.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0) {
                    fire(fence, Geofence.GEOFENCE_TRANSITION_EXIT, location);
                }
                if (inside && (fence.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_DWELL) != 0) {
                    dwell(fence, location);
                }
            } else if (inside != wasInside) {
                fire(fence, inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT, location);
                if (inside) {
                    dwell(fence, location);
                } else {
                    handler.removeCallbacksAndMessages(fence);
                }
            }
        }
    }

    private void dwell(final Fence fence, final Location location) {
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                synchronized (GeofencingApi.this) {
                    if (fences.get(fence.geofence.requestId) == fence && Boolean.TRUE.equals(fence.inside)) {
                        fire(fence, Geofence.GEOFENCE_TRANSITION_DWELL, location);
                    }
                }
            }
        }, fence, SystemClock.uptimeMillis() + fence.geofence.loiteringDelay);
    }

    private void fire(Fence fence, int transition, Location location) {
        if ((fence.geofence.transitionTypes & transition) == 0) {
            return;
        }
        ArrayList<byte[]> geofences = new ArrayList<byte[]>();
        // Each intent here carries one geofence, while the library can list several geofences that
        // crossed together in one event.
        geofences.add(encode(fence.geofence));
        Intent intent = new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location);
        try {
            fence.intent.send(context, 0, intent);
        } catch (PendingIntent.CanceledException e) {
            remove(fence);
        }
    }

    private void remove(Fence fence) {
        if (fence != null) {
            fences.remove(fence.geofence.requestId);
            handler.removeCallbacksAndMessages(fence);
        }
    }

    /** The bytes internal.zzarz reads. */
    private static byte[] encode(Geofence geofence) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF(geofence.requestId);
            out.writeInt(geofence.transitionTypes);
            out.writeDouble(geofence.latitude);
            out.writeDouble(geofence.longitude);
            out.writeFloat(geofence.radius);
            out.writeLong(geofence.expirationDuration);
            out.writeInt(geofence.loiteringDelay);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static final class Fence {
        final Geofence geofence;
        final PendingIntent intent;
        final int initialTrigger;
        final long expiresAt;
        /** Null until the first location after the geofence was added. */
        Boolean inside;

        Fence(Geofence geofence, PendingIntent intent, int initialTrigger) {
            this.geofence = geofence;
            this.intent = intent;
            this.initialTrigger = initialTrigger;
            long now = SystemClock.elapsedRealtime();
            long duration = geofence.expirationDuration;
            this.expiresAt = duration < 0 || duration > Long.MAX_VALUE - now ? -1 : now + duration;
        }
    }
}
