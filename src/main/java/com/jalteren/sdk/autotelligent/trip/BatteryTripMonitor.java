/*
 * Wraps a trip monitor, passing location, trigger and lifecycle calls straight through, and
 * independently posts TRIP_ABORT to the event sink when the battery gets too weak. Two receivers
 * feed this: a battery-changed broadcast aborts only when batteryState is 2 or 3, while any
 * battery-low broadcast aborts at once.
 */
package com.jalteren.sdk.autotelligent.trip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import com.jalteren.sdk.utils.ContextUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BatteryTripMonitor extends TripDetectorBase implements TripMonitor {
    protected static final Logger log = LoggerFactory.getLogger(BatteryTripMonitor.class);

    private final BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBatteryChanged(intent);
        }
    };

    private final BroadcastReceiver batteryLowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            abortTrip();
        }
    };

    private final TripMonitor delegate;

    BatteryTripMonitor(Context context, TripEventSink eventSink, TripMonitor delegate) {
        super(context, eventSink);
        this.delegate = delegate;
        // Receivers are registered at construction rather than in start, so aborts can be posted
        // before start; because the battery-changed broadcast is sticky, onBatteryChanged runs
        // right away with the current level. start does not register them again after stop.
        context.registerReceiver(batteryChangedReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        context.registerReceiver(batteryLowReceiver, new IntentFilter(Intent.ACTION_BATTERY_LOW));
    }

    @Override
    public void onLocations(List<Location> locations) {
        this.delegate.onLocations(locations);
    }

    @Override
    public boolean shouldTrigger(final DataPoint dataPoint, final List<Location> locationBuffer) {
        return this.delegate.shouldTrigger(dataPoint, locationBuffer);
    }

    @Override
    public void start() {
        this.delegate.start();
    }

    @Override
    public void stop() {
        ContextUtils.unregisterReceiverSafely(context, batteryChangedReceiver);
        ContextUtils.unregisterReceiverSafely(context, batteryLowReceiver);
        this.delegate.stop();
    }

    protected final void onBatteryChanged (Intent batteryIntent) {
        switch (batteryState(batteryIntent)) {
            case 2:
            case 3:
                abortTrip();
                break;
            default:
                break;
        }
    }

    /**
     * Only posts the event; removing receivers and stopping the delegate is left to stop.
     */
    protected final void abortTrip() {
        eventSink.postEvent(TripEventSink.TripEvent.TRIP_ABORT);
    }
}
