package com.jalteren.sdk.autotelligent.trip;

import android.location.Location;

import java.util.List;

/**
 * Interface that defines the contract for trip monitors, which accept locations and can trigger new trips
 */
interface TripMonitor {

    /**
     * Called when new locations are available
     * @param locations The collection of locations for analysis
     */
    void onLocations(List<Location> locations);

    /**
     * Allows for secondary checks prior to triggering a new trip
     * @param dataPoint The current data point
     * @param pastPoints The collection of previous data points for analysis
     * @return True if we can start a new trip, otherwise false
     */
    boolean shouldTrigger(DataPoint dataPoint, List<Location> pastPoints);

    /**
     * Start the trip monitor
     */
    void start();

    /**
     * Stop the trip monitor
     */
    void stop();
}
