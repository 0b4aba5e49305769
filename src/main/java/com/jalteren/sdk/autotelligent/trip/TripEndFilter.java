/*
 * Decides that a trip should end when it receives an event data point for trip end, trip abort,
 * geofence enter or Bluetooth hands-free disconnect; every other data point, including activity
 * points, returns false, and its lifecycle and location hooks do nothing.
 */
package com.jalteren.sdk.autotelligent.trip;

import android.location.Location;

import java.util.List;

class TripEndFilter implements TripMonitor {
    @Override
    public void onLocations(List<Location> locations) {
        // Nothing
    }

    @Override
    public boolean shouldTrigger(DataPoint dataPoint, List<Location> locationBuffer) {
        if (dataPoint instanceof EventDataPoint) {
            EventDataPoint eventDataPoint = (EventDataPoint) dataPoint;
            switch ((TripEventSink.TripEvent) eventDataPoint.value) {
                case TRIP_END:
                case TRIP_ABORT:
                case GEOFENCE_ENTER:
                case BLUETOOTH_HFP_DISCONNECTED:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    @Override
    public void start() {
        // Nothing
    }

    @Override
    public void stop() {
        // Nothing
    }
}
