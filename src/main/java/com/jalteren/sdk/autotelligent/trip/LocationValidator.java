package com.jalteren.sdk.autotelligent.trip;

import android.location.Location;

import java.util.List;

/**
 * Interface which validates that a provided set of locations meet specific criteria
 */
interface LocationValidator {
    /**
     * Returns true when the list satisfies the implementation's criteria.
     */
    boolean isValid(List<Location> locations);
}
