// Stand-in for Google Play services' ActivityRecognition (play-services-location): entry points of
// the activity recognition API.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class ActivityRecognition {
    /** API. */
    public static final Api a = new Api("ActivityRecognition.API");
    /** Activity recognition API. */
    public static final ActivityRecognitionApi b = new ActivityRecognitionApi();

    private ActivityRecognition() {
    }
}
