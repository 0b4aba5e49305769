package com.jalteren.sdk.autotelligent.trip;

import android.location.Location;

import java.util.List;

/**
 * Base class for all chain filters.
 * @exclude
 */
abstract class BaseLocationFilter {

    /**
     * Next link in the chain; null ends it.
     */
    private final BaseLocationFilter next;

    /**
     * Constructor.
     * @param next Next filter or null.
     */
    BaseLocationFilter(final BaseLocationFilter next) {
        this.next = next;
    }

    /**
     * Refresh with buffered locations.
     * @param buffered Buffered locations.
     */
    public void onLocations(final List<Location> buffered) {
        // Buffered locations reach every filter in the chain, nearest first.
        if (next != null) {
            next.onLocations(buffered);
        }
    }

    /**
     * Test location.
     * @param location Location to test.
     * @return Whether the location is accepted by this filter.
     */
    public boolean accept(final Location location) {
        // With no next filter every location passes. Subclasses call this before their own test,
        // so the end of the chain decides first.
        return next == null || next.accept(location);
    }

}
