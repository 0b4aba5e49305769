package com.jalteren.sdk.autotelligent.trip;

/**
 * Interface that defines the contract for a trip lifecycle, defining how the lifecycle is started and stopped
 * Implementations of this interface should implement a trip lifecycle
 */
interface TripLifecycle {
    /**
     * Start the trip lifecycle
     */
    void start();

    /**
     * Stop the trip lifecycle
     */
    void stop();

    /**
     * Abort a trip
     */
    void abortTrip();
}
