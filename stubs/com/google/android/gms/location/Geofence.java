// Stand-in for Google Play services' Geofence (play-services-location): a circular region whose
// crossings the stand-in geofencing API reports.
package com.google.android.gms.location;

public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;
    public static final long NEVER_EXPIRE = -1L;

    final String requestId;
    final int transitionTypes;
    final double latitude;
    final double longitude;
    final float radius;
    final long expirationDuration;
    final int loiteringDelay;

    Geofence(String requestId, int transitionTypes, double latitude, double longitude, float radius,
             long expirationDuration, int loiteringDelay) {
        this.requestId = requestId;
        this.transitionTypes = transitionTypes;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
        this.loiteringDelay = loiteringDelay;
    }

    public String getRequestId() {
        return requestId;
    }

    public static final class Builder {
        /** Request id. */
        public String a;
        /** Transition types, a mask of the GEOFENCE_TRANSITION_ values. */
        public int b;
        /** Loitering delay in milliseconds before a dwell is reported. */
        public int c;
        /** Notification responsiveness in milliseconds. */
        public int d;
        private double latitude;
        private double longitude;
        private float radius;
        /**
         * This stub defaults to never expiring, while the library's build() throws when no
         * expiration duration was set.
         */
        private long expirationDuration = NEVER_EXPIRE;

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long millis) {
            this.expirationDuration = millis;
            return this;
        }

        public Geofence build() {
            if (a == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (b == 0) {
                throw new IllegalArgumentException("Transitions types not set.");
            }
            if (radius <= 0) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            // Notification responsiveness d is not used here, and a dwell transition with no
            // loitering delay is accepted, while the library's build() asks for a non-negative
            // loitering delay when dwell is requested.
            return new Geofence(a, b, latitude, longitude, radius, expirationDuration, c);
        }
    }
}
