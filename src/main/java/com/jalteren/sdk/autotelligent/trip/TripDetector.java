package com.jalteren.sdk.autotelligent.trip;

import android.location.Location;

import java.util.List;

/**
 * Interface which defines the contract for trip detector implementations which can analyze data and trigger new trips
 */
interface TripDetector {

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
     * Start the trip detector
     */
    void start();

    /**
     * Stop the trip detector
     */
    void stop();
}
