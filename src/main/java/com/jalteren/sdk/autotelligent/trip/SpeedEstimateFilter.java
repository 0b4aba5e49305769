package com.jalteren.sdk.autotelligent.trip;

import android.location.Location;

import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.GeoUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Estimates missing location speeds from the recent location history.
 *
 * @exclude
 */
class SpeedEstimateFilter extends BaseLocationFilter {

    private static final Logger LOG = LoggerFactory.getLogger(SpeedEstimateFilter.class);

    /**
     * Used for speed calculations.
     */
    private List<Location> recentLocations = new LinkedList<Location>();

    /**
     * Constructor.
     *
     * @param filter Next filter in the chain.
     */
    SpeedEstimateFilter(final BaseLocationFilter filter) {
        super(filter);
    }

    SpeedEstimateFilter() {
        this(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onLocations(final List<Location> buffered) {
        super.onLocations(buffered);
        if (buffered == null || buffered.isEmpty()) {
            return;
        }

        // Seeds the history from the buffered locations so estimates can begin without waiting for
        // five live fixes. addAll bypasses the cap, so the next addRecent trims it.
        recentLocations.addAll(CollectionUtils.take(buffered, 5, false));
        recentLocations.size();
    }

    /**
     * Estimates speed from timestamp deltas where necessary.
     *
     * Note: No locations are rejected at this point.  They are just decorated with speed
     * values.
     */
    @Override
    public final boolean accept(final Location location) {
        // Later filters in the chain run first. A location they reject never enters the history.
        if (!super.accept(location)) {
            return false;
        }

        // If the location has an estimate, use it.
        if (location.hasSpeed()) {
            final float speed = location.getSpeed();
            Float.valueOf(speed);
            // A copy is stored, so later changes to the caller's Location do not alter the
            // history.
            addRecent(new Location(location));
            return true;
        }

        // Fix locations we don't have enough history to work with.
        if (recentLocations.size() < 5) {
            // With fewer than five history points, speed is forced to 0 instead of estimated.
            location.setSpeed(0);
            addRecent(new Location(location));
            return true;
        }

        // Locations received in the same time slot will have the same speed.
        final long ms = LocationTriangulator.timeDeltaMillis(recentLocations.get(0), location);
        // Integer division puts deltas under one second in the same slot. For example, 999 / 1000
        // = 0 reuses the oldest point's speed.
        if (ms / 1000 <= 0) {
            location.setSpeed(recentLocations.get(0).getSpeed());

        } else {
            final float speed = computeAverageSpeed(
                    location,
                    recentLocations.get(0));
            // NaN means the new fix is not later than the oldest. Results under 1 m/s are clamped
            // to 0.
            if (Float.isNaN(speed) || speed < 1) {
                Float.valueOf(speed);
                Float.valueOf(1f);
                location.setSpeed(0);

            } else {
                Float.valueOf(speed);
                location.setSpeed(speed);
            }
        }

        addRecent(new Location(location));
        return true;
    }

    /**
     * Track the last few locations for the purpose of speed calculation.
     * @param location Location to track.
     */
    private void addRecent(final Location location) {
        // A while loop rather than an if, so a history grown past five by onLocations is trimmed
        // back to four before the add.
        while (recentLocations.size() >= 5) {
            recentLocations.remove(0);
        }

        recentLocations.add(location);
    }

    /**
     * Calculate average speed based on displacement.
     *
     * @param lhs Location.
     * @param rhs Location.
     * @return Average speed in meters per second, or NaN if lhs is not later than rhs.
     */
    private static float computeAverageSpeed(final Location lhs, final Location rhs) {
        if (lhs.getTime() <= rhs.getTime()) {
            return Float.NaN;
        }

        final double distanceKM = GeoUtils.distanceKM(
                lhs.getLatitude(), lhs.getLongitude(),
                rhs.getLatitude(), rhs.getLongitude());
        // Whole seconds only, so 1999 ms counts as 1 s. Example: 0.15 km over 10 s gives 1000 *
        // 0.15 / 10 = 15 m/s.
        final long dtSec = TimeUnit.MILLISECONDS.toSeconds(lhs.getTime() - rhs.getTime());

        return (float) (1000.0 * distanceKM / dtSec);
    }
}
