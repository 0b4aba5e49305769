// Stand-in for Google Play services' GeofencingEvent (play-services-location): a geofence
// transition as read from the intent the stand-in geofencing API sends.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class GeofencingEvent {
    /** Error code; -1 when there is none. */
    public final int a;
    /** Transition. */
    public final int b;
    /** Geofences that triggered. */
    public final List<Geofence> c;
    /** Location that triggered. */
    public final Location d;

    public GeofencingEvent(int errorCode, int transition, List<Geofence> geofences, Location location) {
        this.a = errorCode;
        this.b = transition;
        this.c = geofences;
        this.d = location;
    }
}
