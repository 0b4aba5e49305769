// Stand-in for the GCM Network Manager's task parameters (play-services-gcm): what a
// GcmTaskService gets when one of its tasks runs.
package com.google.android.gms.gcm;

import android.os.Bundle;

public final class d_2 {
    /** Tag. */
    public final String a;
    /** Extras, or null. */
    public final Bundle b;

    public d_2(String tag, Bundle extras) {
        this.a = tag;
        this.b = extras;
    }
}
