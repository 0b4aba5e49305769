package com.jalteren.sdk.autotelligent.trip;

import android.location.Location;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Detects when the average speed has crossed the trip start threshold.
 */
class AverageSpeedStartDetector
        implements AverageThresholdDetector.ThresholdListener, TripDetector {

    /**
     * Class logging tag.
     */
    private static final Logger LOG = LoggerFactory.getLogger(AverageSpeedStartDetector.class);

    /**
     * Method for notifying the outside world of the trip state.
     */
    private final TripEventSink sink;

    /**
     * Threshold management.
     */
    private final AverageThresholdDetector detector;

    /**
     * Whether initial values have been gathered.  For caching buffered values.
     */
    private boolean sampled;

    AverageSpeedStartDetector(final TripEventSink sink) {
        this.sink = sink;
        // Threshold 6.5 with the false flag. TRIP_START is posted only from onAboveAverage.
        this.detector = new AverageThresholdDetector(
                6.5F,
                this,
                false);
    }

    @Override
    public void onLocations(final List<Location> buffered) {
        // Buffered speeds are seeded only once per instance, and later calls are ignored. buffered
        // must be non-null.
        if (!sampled) {
            final float[] speed = new float[buffered.size()];
            for (int i = 0, n = buffered.size(); i < n; ++i) {
                speed[i] = buffered.get(i).getSpeed();
            }
            detector.addSamples(speed);
            sampled = true;
        }
    }

    @Override
    public boolean shouldTrigger(final DataPoint item,
                                 final List<Location> buffered) {
        // Only location points feed the average.
        if (!(item instanceof LocationDataPoint)) {
            return false;
        }

        final LocationDataPoint locationDatum = (LocationDataPoint) item;
        final float speed = locationDatum.value.getSpeed();
        Float.valueOf(speed);
        detector.addSample(speed);

        // Never triggers directly. The start comes back later as an event data point posted
        // through the sink.
        return false;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    /**
     * Posting through the sink queues the start on its executor instead of starting the trip
     * inline.
     */
    @Override
    public void onAboveAverage() {
        // The average has crossed our speed threshold.
        sink.postEvent(TripEventSink.TripEvent.TRIP_START);
    }

    @Override
    public void onBelowAverage() {
    }

}
