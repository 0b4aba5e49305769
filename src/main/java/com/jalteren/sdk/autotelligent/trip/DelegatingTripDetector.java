package com.jalteren.sdk.autotelligent.trip;

import android.content.Context;
import android.location.Location;

import java.util.List;

/**
 * Delegating trip detector, which validates acceptance of the location detection based on current state of the system settings
 */
class DelegatingTripDetector extends LocationServiceBase implements TripDetector {

    private final TripDetector detector;

    /**
     * Constructor
     * @param context The application context
     * @param sink The TripEventSink implementation that will receive events
     * @param detector The TripDetector that will be delegated to when the location detection is enabled
     */
    DelegatingTripDetector(final Context context, final TripEventSink sink, final TripDetector detector) {
        this(context, sink, detector, new ContentResolverHolder(context));
    }

    private DelegatingTripDetector(final Context context,final TripEventSink sink, final TripDetector detector, final ContentResolverHolder holder) {
        super(context, sink, holder);
        this.detector = detector;
    }

    @Override
    public void onLocations(final List<Location> pastLocations) {
        detector.onLocations(pastLocations);
    }

    @Override
    public boolean shouldTrigger(final DataPoint dataPoint, final List<Location> pastLocations) {
        // The delegate is asked first; the location setting is read only when the delegate agrees,
        // and both must be true.
        return detector.shouldTrigger(dataPoint, pastLocations) && isLocationEnabled();
    }

    @Override
    public void start() {
        // Lifecycle calls are forwarded unchanged; this class adds only the location-setting check
        // in shouldTrigger.
        detector.start();
    }

    @Override
    public void stop() {
        detector.stop();
    }
}
