package com.jalteren.sdk.autotelligent.trip;

import android.location.Location;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filters locations with invalid speeds from the buffered locations.
 *
 * @exclude
 */
class DistanceSpeedFilter extends BaseLocationFilter {

    private static final Logger LOG = LoggerFactory.getLogger(DistanceSpeedFilter.class);

    /**
     * Location we last accepted as valid.
     */
    private Location lastAccepted;

    DistanceSpeedFilter() {
        this(null);
    }

    DistanceSpeedFilter(final BaseLocationFilter filter) {
        super(filter);
    }

    /**
     * Updates the {@link #lastAccepted} location.
     * @param buffered New buffered locations.
     */
    @Override
    public final void onLocations(final List<Location> buffered) {
        super.onLocations(buffered);

        if (buffered == null || buffered.isEmpty()) {
            return;
        }

        // The last buffered location becomes the reference, so the first live fix is compared with
        // where buffering ended.
        final Location location = buffered.get(buffered.size() - 1);

        lastAccepted = new Location(location);
    }

    /**
     * Determines whether or not the new location should be included based on its own speed
     * or on the speed implied by the last known good location.
     */
    @Override
    public final boolean accept(final Location location) {
        // Later filters run first, so the speed read below may already be an estimate set by them.
        if (!super.accept(location)) {
            return false;
        }

        final float speed = location.getSpeed();
        // A finite reported speed up to 100 m/s is accepted at once and does not move
        // lastAccepted.
        if (location.hasSpeed() && !Float.isNaN(speed) && !Float.isInfinite(speed) && speed <= 100) {
            Float.valueOf(speed);
            return true;
        }

        boolean accepted = true;
        // With no reference yet, the location becomes the reference and is accepted.
        if (null == lastAccepted) {
            lastAccepted = new Location(location);

        } else {
            final long msec = LocationTriangulator.timeDeltaMillis(lastAccepted, location);
            // Fixes not later than the reference are rejected.
            if (Double.compare(msec, 0) <= 0) {
                Long.valueOf(msec);
                accepted = false;

            } else {
                final float dM = location.distanceTo(lastAccepted);
                final long dTsec = TimeUnit.MILLISECONDS.toSeconds(msec);

                // Gaps under one second truncate to 0 s and are rejected. For example, 800 ms
                // gives 0.
                if (dTsec <= 0) {
                    Long.valueOf(dTsec);
                    accepted = false;

                } else {
                    // Example: 500 m in 4 s is 125 m/s, which is rejected. Only accepted fixes
                    // advance the reference, so a single outlier does not shift it.
                    final float speedMPS = dM / dTsec;
                    accepted = !Float.isNaN(speedMPS) && !Float.isInfinite(speedMPS) && speedMPS <= 100;

                    if (accepted) {
                        lastAccepted = new Location(location);
                    }

                    Float.valueOf(speedMPS);
                    Boolean.valueOf(accepted);
                }
            }
        }

        return accepted;
    }

}
