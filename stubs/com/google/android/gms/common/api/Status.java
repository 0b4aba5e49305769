// Stand-in for Google Play services' Status (play-services-basement): the result of a call.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public final class Status implements Result {
    public static final Status SUCCESS = new Status(0);

    /** Status code; 0 is success. */
    public final int i;
    /** Resolution to start when the status asks the user to act; none in the stand-in. */
    public final PendingIntent k;

    public Status(int statusCode) {
        this.i = statusCode;
        this.k = null;
    }

    /** Whether the call succeeded. */
    public boolean b() {
        return i == 0;
    }
}
