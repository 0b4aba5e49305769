/*
 * Location filter that accepts a location only when the parent filter accepts it and its reported
 * accuracy radius is 150 meters or less.
 */
package com.jalteren.sdk.autotelligent.trip;

import android.location.Location;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AccuracyFilter extends BaseLocationFilter {
    private static final Logger LOG = LoggerFactory.getLogger(AccuracyFilter.class);

    //Constructor
    AccuracyFilter(){
        this(null);
    }

    private AccuracyFilter(final BaseLocationFilter filter) {
        super(filter);
    };

    @Override
    public final boolean accept(final Location location){
        if(super.accept(location)) {
            // The bound is inclusive, so 150.0 passes and 150.5 is rejected.
            boolean valid = (location.getAccuracy() <= 150);
            return valid;
        }
        return false;
    }
}
