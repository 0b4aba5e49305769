/*
 * Chooses a device bearing from two sources: a location fix's bearing, preferred while under 30
 * seconds old, and a compass bearing used once the location bearing is older. Both update methods
 * store a value with its time on the elapsedRealtime clock, and getBearing compares those times
 * with now. The listener, called without a null check, gets every fresh location bearing but
 * compass bearings only while no fresh location bearing exists.
 */
package com.jalteren.sdk.ui.util;

import android.location.Location;
import android.os.Build;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public class DeviceBearingHelper {

    private static final long maxAgeMillis = TimeUnit.SECONDS.toMillis(30);

    public interface IOnBearingHelperListener {
        public void onBearingHelperChanged(float bearing);
    }

    private IOnBearingHelperListener listener;

    private float bearing;
    private long bearingTimeMillis;

    private float compassBearing;
    private long compassTimeMillis;

    public DeviceBearingHelper(IOnBearingHelperListener listener) {
        this.listener = listener;
    }

    public void updateLocationBearing(Location location) {
        if(location != null && location.hasBearing()) {
            // age of the location update
            long ageMillis;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ageMillis = TimeUnit.NANOSECONDS.toMillis(SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos());
            } else {
                ageMillis = System.currentTimeMillis() - location.getTime();
            }
            if(ageMillis < maxAgeMillis) {
                // time of the location update in millis since boot
                this.bearingTimeMillis = SystemClock.elapsedRealtime() - ageMillis;
                this.bearing = location.getBearing();
                listener.onBearingHelperChanged(this.bearing);
            }
        }
    }

    public void updateCompassBearing(float bearing) {
        this.compassTimeMillis = SystemClock.elapsedRealtime();
        this.compassBearing = bearing;
        if(SystemClock.elapsedRealtime() - this.bearingTimeMillis > maxAgeMillis) {
            listener.onBearingHelperChanged(this.compassBearing);
        }
    }

    public Float getBearing() {
        final long nowMillis = SystemClock.elapsedRealtime();
        if(nowMillis - this.bearingTimeMillis < maxAgeMillis) {
            return this.bearing;
        } else if(nowMillis - this.compassTimeMillis < maxAgeMillis) {
            return this.compassBearing;
        } else {
            return null;
        }
    }
}
