/*
 * Fans each detector call out to a fixed list of detectors, in the order given to the constructor,
 * and treats the group as triggered if any member is.
 */
package com.jalteren.sdk.autotelligent.trip;

import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class CompositeTripListener implements TripDetector {
    private final List<TripDetector> listeners = new ArrayList<>();

    /**
     * Taking first as its own parameter means the list always has at least one entry.
     */
    CompositeTripListener(TripDetector first, TripDetector... listeners) {
        this.listeners.add(first);
        this.listeners.addAll(Arrays.asList(listeners));
    }

    @Override
    public void onLocations(List<Location> locations) {
        for (TripDetector listener : this.listeners) {
            listener.onLocations(locations);
        }
    }

    @Override
    public boolean shouldTrigger(DataPoint dataPoint, List<Location> locations) {
        boolean output = false;
        for (TripDetector listener : this.listeners) {
            // The non-short-circuit |= asks every detector even after one says yes, so each sees
            // every data point; e.g. false, true, false gives true.
            output |= listener.shouldTrigger(dataPoint, locations);
        }

        return output;
    }

    @Override
    public void start() {
        for (TripDetector listener : this.listeners) {
            listener.start();
        }
    }

    @Override
    public void stop() {
        for (TripDetector listener : this.listeners) {
            listener.stop();
        }
    }
}
