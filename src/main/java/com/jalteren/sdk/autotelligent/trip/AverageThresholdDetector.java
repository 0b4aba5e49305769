/*
 * Tracks a moving average over the last five float samples and tells a listener when that average
 * lands on the other side of a fixed threshold. addSample keeps the window, computes the mean once
 * the window is full, compares it to the threshold and records the direction in state. addSamples
 * is a warm-up path that feeds a batch in with callbacks suppressed and then resets state, so the
 * next addSample on a full window still reports a direction.
 */
package com.jalteren.sdk.autotelligent.trip;

import com.jalteren.sdk.utils.CollectionUtils;

import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class AverageThresholdDetector {
    private static final Logger log = LoggerFactory.getLogger(AverageThresholdDetector.class);

    private static final int ABOVE_AVERAGE = 1;
    private static final int BELOW_AVERAGE = 2;

    private final float threshold;
    private final boolean notifyAlways;

    /**
     * Sliding window of at most five samples, oldest at the head; nothing is judged until all five
     * slots are filled.
     */
    final LinkedBlockingQueue<Float> samples;

    private ThresholdListener listener;
    float average;
    /**
     * 0 until a full window has been judged, then ABOVE_AVERAGE or BELOW_AVERAGE; comparing
     * against it is how repeat notifications are suppressed.
     */
    int state;

    AverageThresholdDetector(float threshold, ThresholdListener listener, boolean notifyAlways) {
        state = 0;
        // capacity is the number of samples to take before doing anything
        samples = new LinkedBlockingQueue<>(5);
        this.threshold = threshold;
        this.listener = listener;
        this.notifyAlways = notifyAlways;
    }

    final void addSamples(float... values) {
        if (values.length == 0) {
            return;
        }

        log.debug(getClass().getCanonicalName());
        final int lastState = state;
        // Only acts while no direction is set; once state is 1 or 2 the whole batch is ignored.
        if (lastState == 0) {
            // Don't allow _any_ event dispatching
            final ThresholdListener cache = listener;
            // With listener null, addSample still updates the window, average and state but
            // returns before any callback.
            listener = null;
            for (final float value : values) {
                addSample(value);
            }

            final CollectionUtils.IFunction<Integer, String> stateTransform = state -> {
                switch (state) {
                    case ABOVE_AVERAGE:
                        return "Above average";
                    case BELOW_AVERAGE:
                        return "Below average";
                    default:
                        return "Unknown";
                }
            };
            log.info("Initial state: {}", stateTransform.apply(lastState));
            log.info("New state: {}", stateTransform.apply(state));

            listener = cache;
            // Putting state back to 0 means the next addSample on a full window sees a change and
            // notifies.
            state = lastState;
        }
    }

    final void addSample(float value) {
        // NaN, infinities, values at or above Float.MAX_VALUE and anything at or below
        // Float.MIN_VALUE, the smallest positive float, so zero and every negative, are counted as
        // 0; e.g. -2.5 enters the window as 0.
        if (Float.isInfinite(value) || Float.isNaN(value) || Float.compare(value, Float.MAX_VALUE) >= 0 || Float.compare(value, Float.MIN_VALUE) <= 0) {
            value = 0f;
        }

        // Make sure the sample accepted
        final boolean offered = samples.offer(value);
        if (!offered) {
            // If the queue is full, drop the oldest sample and try again
            samples.poll();
            samples.offer(value);
        }

        if (samples.remainingCapacity() > 0) {
            // Not enough samples gathered
            return;
        }

        // Weigh the queue
        final int size = samples.size();
        // The local array shadows the field; the sum is taken over this copy of the window.
        final Float[] samples = this.samples.toArray(new Float[size]);
        float sum = 0;
        for (Float sample : samples) {
            sum += sample;
        }
        average = sum / size;

        // An average at or below the threshold counts as below average
        log.info("Current average: {}", average);
        // E.g. a window of 1, 2, 3, 4, 5 gives average 3; with threshold 3 that is BELOW_AVERAGE,
        // with threshold 2.5 ABOVE_AVERAGE.
        final int direction = Float.compare(average, threshold) <= 0 ? BELOW_AVERAGE : ABOVE_AVERAGE;
        // Notify based on the configuration
        if (!notifyAlways) {
            // If there is no state change, then exit
            if (direction == state) {
                // Reached only when notifyAlways is false; with it true, every full-window sample
                // calls the listener again even if the direction is unchanged.
                return;
            }
        }
        state = direction;
        if (listener == null) {
            return;
        }

        switch (state) {
            case ABOVE_AVERAGE:
                listener.onAboveAverage();
                break;
            case BELOW_AVERAGE:
                listener.onBelowAverage();
                break;
            default:
                break;
        }
    }

    public interface ThresholdListener {
        void onAboveAverage();
        void onBelowAverage();
    }
}
