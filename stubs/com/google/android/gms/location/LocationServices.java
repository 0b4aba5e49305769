// Stand-in for Google Play services' LocationServices (play-services-location): the entry points
// of the fused location, geofencing and settings APIs, all served on this device by Android's
// LocationManager.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();
    /** Settings API. */
    public static final SettingsApi d = new SettingsApi();

    private LocationServices() {
    }

    /** The client's context; calls on a client that is not connected fail as they do in Play services. */
    static Context context(GoogleApiClient client) {
        if (!client.e()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return client.getContext();
    }
}
