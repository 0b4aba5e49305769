/*
 * Wraps another TripMonitor and aborts the current trip when the system location setting turns
 * off. Locations, trigger checks, start and stop are forwarded to the wrapped monitor. A broadcast
 * receiver registered in the constructor and removed in stop() re-reads the setting on each
 * broadcast and posts TRIP_ABORT when location is off.
 */
package com.jalteren.sdk.autotelligent.trip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Location monitor which will detect transitions to the system location detection status
 */
class LocationModeMonitor extends LocationServiceBase implements TripMonitor {
    private static final Logger LOG = LoggerFactory.getLogger(LocationModeMonitor.class);

    /**
     * From KitKat on, battery-saving mode also counts as off, because isLocationEnabled accepts
     * only high-accuracy and sensors-only modes.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if(!isLocationEnabled()) {
                abortTrip();
            }
        }
    };

    private TripMonitor monitor;

    /**
     * Constructor
     * @param context The current application context
     * @param sink The TripEventSink that will be notified of any trip requests
     * @param monitor The TripMonitor which should be delegated to
     */
    LocationModeMonitor(final Context context, final TripEventSink sink, final TripMonitor monitor) {
        this(context, sink, monitor, new ContentResolverHolder(context));
    }

    private LocationModeMonitor(final Context context, final TripEventSink sink, final TripMonitor monitor, final ContentResolverHolder holder) {
        super(context, sink, holder);
        this.monitor = monitor;

        // Before KitKat (API 19) the receiver listens for provider changes; from KitKat on it
        // listens for location mode changes.
        final String props =  (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) ? LocationManager.PROVIDERS_CHANGED_ACTION : LocationManager.MODE_CHANGED_ACTION;
        final IntentFilter filter = new IntentFilter(props);

        // Monitoring begins at construction. start() does not register again, so after stop() the
        // receiver stays removed.
        this.context.registerReceiver(receiver, filter);
    }

    @Override
    public void onLocations(final List<Location> pastLocations) {
        monitor.onLocations(pastLocations);
    }

    @Override
    public boolean shouldTrigger(final DataPoint dataPoint, final List<Location> pastLocations) {
        return monitor.shouldTrigger(dataPoint, pastLocations);
    }

    @Override
    public void start() {
        monitor.start();
    }

    @Override
    public void stop() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example on a second stop(). The exception is ignored so the wrapped
            // monitor is still stopped.
            context.unregisterReceiver(receiver);
        }catch(final IllegalArgumentException ex) {
            //Swallow
        }

        monitor.stop();
    }

    protected final void abortTrip() {
        eventSink.postEvent(TripEventSink.TripEvent.TRIP_ABORT);
    }
}
