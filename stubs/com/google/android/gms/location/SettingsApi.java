// Stand-in for Google Play services' SettingsApi (play-services-location): the stand-in asks
// nothing of the device's settings, so every check answers that they are satisfied.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS)));
    }
}
