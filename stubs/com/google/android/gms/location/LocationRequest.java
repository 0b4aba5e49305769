// Stand-in for Google Play services' LocationRequest (play-services-location): priority and
// intervals of a location request. The stand-in fused provider maps the priority to one of
// Android's location providers.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    /** Priority. */
    public int b = PRIORITY_BALANCED_POWER_ACCURACY;
    /** Interval in milliseconds. */
    public long c = 3600000L;
    /** Longest wait for a batch of locations, in milliseconds. */
    public long i;
    long fastestInterval = -1;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** Checks an interval. */
    public static void c(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
    }

    /** Sets the priority. */
    public LocationRequest a(int priority) {
        switch (priority) {
            case PRIORITY_HIGH_ACCURACY:
            case PRIORITY_BALANCED_POWER_ACCURACY:
            case PRIORITY_LOW_POWER:
            case PRIORITY_NO_POWER:
                b = priority;
                return this;
            default:
                throw new IllegalArgumentException("invalid quality: " + priority);
        }
    }

    /** Sets the interval. */
    public LocationRequest a(long millis) {
        c(millis);
        c = millis;
        return this;
    }

    /** Sets the fastest interval. */
    public LocationRequest b(long millis) {
        c(millis);
        fastestInterval = millis;
        return this;
    }

    /** Shortest time between two updates: the fastest interval when set, else the interval. */
    long minTime() {
        return fastestInterval >= 0 ? fastestInterval : c;
    }
}
