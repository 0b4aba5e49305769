package com.jalteren.sdk.autotelligent.trip;

import android.location.Location;

import java.util.List;

/**
 * Interface that defines a filtering mechanism for a list of locations
 */
interface LocationFilter {
    /**
     * Returns the locations to keep from the given list.
     */
    List<Location> filter(List<Location> pastLocations);
}
