package com.jalteren.sdk.autotelligent.trip;

import android.location.Location;
import android.os.Handler;

import com.jalteren.sdk.utils.TimeVariant;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts a determination timer for a user's trip having ended when the average
 * speed of the trip falls below a threshold.
 *
 * The timer will terminate the trip after a set delay.
 */
class TripEndDelayMonitor implements AverageThresholdDetector.ThresholdListener, TripMonitor {

    /**
     * Class logging tag.
     */
    protected static final Logger LOG = LoggerFactory.getLogger(TripEndDelayMonitor.class);

    /**
     * Default delay before ending the trip is determined.
     */
    private static final long DEFAULT_DELAY_MILLIS = TimeUnit.MINUTES.toMillis(10);

    /**
     * Event sink that receives trip events.
     */
    protected final TripEventSink sink;

    /**
     * Milliseconds to delay ending the trip.
     */
    private final long delayMillis;

    /**
     * Sends trip end message if no other message has canceled the trip.
     */
    private final Handler handler;

    /**
     * Whether initial values have been gathered.  For caching buffered values.
     */
    private boolean speedSampled;

    /**
     * Threshold management.
     */
    private final AverageThresholdDetector detector;

    /**
     * Posts the trip as ended.
     */
    private final Runnable endTripRunnable = new Runnable() {
        // Runs on the handler thread and only queues TRIP_END. The sink processes it later.
        @Override
        public void run() {
            sink.postEvent(TripEventSink.TripEvent.TRIP_END);
        }
    };

    /**
     * Constructor.
     * @param sink Event sink.
     * @param delayMillis Milliseconds to wait before posting the trip as ended.
     */
    private TripEndDelayMonitor(final TripEventSink sink,
                               final long delayMillis) {
        this.sink = sink;
        this.delayMillis = delayMillis;
        // Binds to the constructing thread's Looper, so construction must happen on a thread that
        // has one.
        this.handler = new Handler();
        // Threshold 3.0 with the true flag.
        this.detector = new AverageThresholdDetector(
                3.0F,
                this,
                true);
    }

    /**
     * Constructor.
     * @param sink Event sink.
     */
    TripEndDelayMonitor(final TripEventSink sink) {
        this(sink, DEFAULT_DELAY_MILLIS);
    }

    @Override
    public void onLocations(final List<Location> buffered) {
        // Restores a pending trip end across restarts. An active trip gets the full delay unless a
        // saved start time shortens it. An inactive trip discards any saved pending end.
        final TripEndStore tripEndStore = sink.getTripEndStore();
        long remainingDelayMillis = 0;
        if (sink.isTripActive()) {
            remainingDelayMillis = delayMillis;
            if (tripEndStore.isTripEndPending()) {
                // If a trip end determination started earlier, adjust the remaining
                // delay to account for the passing of time.
                if (tripEndStore.isTripEndPending()) {
                    // Restore the saved trip end values.
                    final long nowMillis = TimeVariant.get().getCurrentTimeMillisUtc();
                    long setMillis = tripEndStore.prefs.getLong("trip_end_set_time", -1);
                    long deter = -1;
                    // The saved time must be positive and not in the future. Otherwise deter stays
                    // -1.
                    if (setMillis > 0 && setMillis <= nowMillis) {
                        deter = nowMillis - setMillis;
                    }

                    // Edge check time.
                    if (deter < 0) {
                        // The saved time is missing or lies in the future,
                        // so the trip end has to be re-determined.
                        tripEndStore.clearTripEnd();

                    } else if (deter >= delayMillis) {
                        // Should have ended the trip already.
                        tripEndStore.clearTripEnd();
                        // The elapsed time already covers the delay, so the end is posted now. The
                        // return also skips speed seeding.
                        sink.postEvent(TripEventSink.TripEvent.TRIP_END);
                        return;

                    } else {
                        // Example: a 10-minute delay set 4 minutes ago leaves 6 minutes.
                        remainingDelayMillis = delayMillis - deter;
                    }
                }
            }

            scheduleEnd(remainingDelayMillis);

        } else if (tripEndStore.isTripEndPending()) {
            // Restored state without a trip actually in progress.
            tripEndStore.clearTripEnd();
        }

        // Buffered speeds are seeded only once per instance. buffered must be non-null.
        if (!speedSampled) {
            final float[] speed = new float[buffered.size()];
            for (int i = 0, n = buffered.size(); i < n; ++i) {
                speed[i] = buffered.get(i).getSpeed();
            }
            detector.addSamples(speed);
            speedSampled = true;
        }
    }

    @Override
    public boolean shouldTrigger(final DataPoint item,
                             final List<Location> buffered) {
        if (!(item instanceof LocationDataPoint)) {
            return false;
        }

        final LocationDataPoint locationDatum = (LocationDataPoint) item;
        final float speed = locationDatum.value.getSpeed();
        Float.valueOf(speed);
        detector.addSample(speed);

        // Never ends the trip directly. The end arrives through the timer as TRIP_END.
        return false;
    }

    /**
     * Moving again pushes the timer back by the full delay and drops the saved pending state.
     */
    @Override
    public void onAboveAverage() {
        // Keep the trip going.
        scheduleEnd(delayMillis);
        sink.getTripEndStore().clearTripEnd();
    }

    @Override
    public void onBelowAverage() {
        // Schedule the timer to invoke logic.
        if (!sink.getTripEndStore().isTripEndPending()) {
            // Only the first below-average report starts the timer and stamps the time, so
            // repeated reports do not postpone the end. The stamp lets onLocations resume the
            // countdown after a restart.
            scheduleEnd(delayMillis);

            final TripEndStore tripEnd = sink.getTripEndStore();
            tripEnd.editor
                   .putBoolean("trip_end_pending", true)
                   .putLong(
                           "trip_end_set_time",
                           TimeVariant.get().getCurrentTimeMillisUtc())
                   .apply();
        }
    }

    @Override public void start() {
        // Clears detector state directly, cancels any scheduled end and drops the saved pending
        // end.
        this.detector.samples.clear();
        this.detector.average = 0f;
        this.detector.state = 0;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        sink.getTripEndStore().clearTripEnd();
    }

    @Override
    public void stop() {
        start();
    }

    /**
     * Schedules the trip to end in the corresponding delay.
     *
     * @param remainingDelayMillis delay before trip end
     */
    private void scheduleEnd(final long remainingDelayMillis) {
        // Non-positive delays schedule nothing. Removing earlier callbacks keeps at most one
        // pending end.
        if (remainingDelayMillis > 0) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(endTripRunnable, remainingDelayMillis);
        }
    }

}
