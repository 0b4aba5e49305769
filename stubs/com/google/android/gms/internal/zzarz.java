// Stand-in for Google Play services' internal geofence parcel (play-services-location): reads a
// geofence back from the bytes the stand-in geofencing API puts into its transition intents
// (request id, transition types, latitude, longitude, radius, expiration, loitering delay).
package com.google.android.gms.internal;

import com.google.android.gms.location.Geofence;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class zzarz {
    private zzarz() {
    }

    /** Reads a geofence. */
    public static Geofence a(byte[] bytes) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        try {
            Geofence.Builder builder = new Geofence.Builder();
            builder.a = in.readUTF();
            builder.b = in.readInt();
            builder.setCircularRegion(in.readDouble(), in.readDouble(), in.readFloat())
                    .setExpirationDuration(in.readLong());
            builder.c = in.readInt();
            return builder.build();
        } catch (IOException e) {
            throw new IllegalArgumentException("not a geofence", e);
        }
    }
}
