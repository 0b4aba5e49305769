// Stand-in for Google Play services' LocationSettingsResult (play-services-location).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class LocationSettingsResult implements Result {
    /** Status. */
    public final Status b;

    LocationSettingsResult(Status status) {
        this.b = status;
    }
}
