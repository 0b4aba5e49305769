// Stand-in for Google Play services' ConnectionResult (play-services-basement): the outcome of a
// connection or availability check. Only the members the code uses.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;

    /** Error code. */
    public final int c;

    public ConnectionResult(int errorCode) {
        this.c = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{" + c + "}";
    }
}
