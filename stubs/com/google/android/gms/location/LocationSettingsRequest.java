// Stand-in for Google Play services' LocationSettingsRequest (play-services-location): the
// location requests whose settings are checked.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest {
    final List<LocationRequest> requests;

    public LocationSettingsRequest(List<LocationRequest> requests, boolean alwaysShow, boolean needBle, byte unused) {
        this.requests = requests;
    }

    public static final class Builder {
        /** Location requests. */
        public final ArrayList<LocationRequest> a = new ArrayList<LocationRequest>();
        /** Whether the user must always be asked. */
        public boolean b;
        /** Whether Bluetooth low energy is needed. */
        public boolean c;
    }
}
