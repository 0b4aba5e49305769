/*
 * Start and stop contract implemented by FusedLocationTracker; start supplies the update listener.
 */
package com.jalteren.sdk.geolocation;

public interface LocationTracker {

    void stop();

    void start(LocationUpdateListener listener);
}
