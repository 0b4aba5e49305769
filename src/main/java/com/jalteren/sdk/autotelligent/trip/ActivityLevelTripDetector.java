package com.jalteren.sdk.autotelligent.trip;

import android.location.Location;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple {@link TripDetector} that triggers trip start when an activity data point
 * reports activity type 1.
 *
 * @exclude
 */
class ActivityLevelTripDetector implements TripDetector {

    private static final Logger LOG = LoggerFactory.getLogger(ActivityLevelTripDetector.class);

    @Override
    public void onLocations(final List<Location> buffered) {
    }

    @Override
    public boolean shouldTrigger(final DataPoint item, final List<Location> buffered) {
        // Only activity data points can trigger. Location and event points always return false.
        if (!(item instanceof ActivityDataPoint)) {
            return false;
        }

        final ActivityDataPoint activity = (ActivityDataPoint) item;
        // Triggers only when the reported activity value equals 1. The buffered locations are not
        // consulted.
        return 1 == activity.value.intValue();
    }

    @Override public void start() {
    }

    @Override public void stop() {
    }
}
