// Stand-in for Google Play services' FusedLocationProviderApi (play-services-location): hands on
// the locations of Android's LocationManager to listeners and PendingIntents. The request's
// priority picks the provider: high accuracy GPS, balanced and low power the network, no power the
// passive provider, which gets every location the device finds.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    /** Android listeners, keyed by the PendingIntent or listener they hand on to. */
    private final Map<Object, android.location.LocationListener> requests = new HashMap<Object, android.location.LocationListener>();

    FusedLocationProviderApi() {
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final PendingIntent intent) {
        final Context context = LocationServices.context(client);
        return request(context, request, intent, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Intent result = new Intent().putExtra(LocationResult.EXTRA, new LocationResult(Collections.singletonList(location)));
                try {
                    intent.send(context, 0, result);
                } catch (PendingIntent.CanceledException e) {
                    remove(context, intent);
                }
            }
        });
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        return request(LocationServices.context(client), request, listener, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        });
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, PendingIntent intent) {
        remove(LocationServices.context(client), intent);
        return new PendingResult<Status>(Status.SUCCESS);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        remove(LocationServices.context(client), listener);
        return new PendingResult<Status>(Status.SUCCESS);
    }

    /** The newest location any provider knows, or null. */
    public Location a(GoogleApiClient client) {
        // This stub returns the newest fix, by fix time, over every provider the LocationManager
        // lists, while the library returns its fused provider's own last location.
        LocationManager manager = manager(LocationServices.context(client));
        Location last = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    private synchronized PendingResult<Status> request(Context context, LocationRequest request, Object key,
                                                       android.location.LocationListener listener) {
        remove(context, key);
        requests.put(key, listener);
        // Callbacks here, listener ones included, always run on the main looper, while the library
        // calls a LocationListener back on the calling thread's looper. The minimum distance is
        // fixed at 0 metres, so a smallest displacement set on the request has no effect here.
        manager(context).requestLocationUpdates(provider(request.b), request.minTime(), 0f, listener, Looper.getMainLooper());
        return new PendingResult<Status>(Status.SUCCESS);
    }

    private synchronized void remove(Context context, Object key) {
        android.location.LocationListener listener = requests.remove(key);
        if (listener != null) {
            manager(context).removeUpdates(listener);
        }
    }

    static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static String provider(int priority) {
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                return LocationManager.GPS_PROVIDER;
            case LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY:
            case LocationRequest.PRIORITY_LOW_POWER:
                return LocationManager.NETWORK_PROVIDER;
            default:
                return LocationManager.PASSIVE_PROVIDER;
        }
    }
}
