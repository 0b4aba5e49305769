/*
 * Wraps another trip detector and passes every call straight through, except that a positive
 * trigger decision is vetoed when the battery is low and not charging, or critically low.
 */
package com.jalteren.sdk.autotelligent.trip;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import java.util.List;

class BatteryGatedListener extends TripDetectorBase implements TripDetector {
    private final TripDetector delegate;

    BatteryGatedListener(Context context, TripEventSink eventSink, TripDetector delegate) {
        super(context, eventSink);
        this.delegate = delegate;
    }

    @Override
    public void onLocations(List<Location> locations) {
        this.delegate.onLocations(locations);
    }

    @Override
    public boolean shouldTrigger(DataPoint dataPoint, List<Location> locations) {
        if (this.delegate.shouldTrigger(dataPoint, locations)) {
            // A null receiver registers nothing and just returns the current sticky battery
            // broadcast; a null result is read by batteryState as state 0, which lets the trigger
            // through.
            final Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            switch (batteryState(intent)) {
                case 2:
                case 3:
                    return false;
                default:
                    return true;
            }
        }

        return false;
    }

    @Override
    public void start() {
        this.delegate.start();
    }

    @Override
    public void stop() {
        this.delegate.stop();
    }
}
