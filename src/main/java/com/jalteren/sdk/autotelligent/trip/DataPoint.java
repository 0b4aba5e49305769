package com.jalteren.sdk.autotelligent.trip;

/**
* Internal wrapper for the data flowing through the system.
* @param <T> Data type.
* @exclude
*/
abstract class DataPoint<T> {

    final T value;

    private final Long timestamp;

    DataPoint(final T value) {
        this.value = value;
        // nanoTime is monotonic, not wall-clock time, and is only comparable within the same boot.
        this.timestamp = System.nanoTime();
    }

}
