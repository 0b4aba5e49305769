/*
 * Decides that a trip should start when it receives an event data point for trip start, geofence
 * exit or Bluetooth hands-free connect, logging each such start. Any other data point, including
 * activity points, returns false; it keeps no state, so start, stop and onLocations do nothing.
 */
package com.jalteren.sdk.autotelligent.trip;

import android.location.Location;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TripStartFilter implements TripDetector {

    private static final Logger log = LoggerFactory.getLogger(TripStartFilter.class);

    @Override
    public void onLocations(List<Location> locations) {
        // Nothing
    }

    @Override
    public boolean shouldTrigger(DataPoint dataPoint, List<Location> locationBuffer) {
        if (dataPoint instanceof EventDataPoint) {
            EventDataPoint eventDataPoint = (EventDataPoint) dataPoint;
            switch ((TripEventSink.TripEvent) eventDataPoint.value) {
                case TRIP_START:
                case GEOFENCE_EXIT:
                case BLUETOOTH_HFP_CONNECTED:
                    log.info("Trip start!");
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
