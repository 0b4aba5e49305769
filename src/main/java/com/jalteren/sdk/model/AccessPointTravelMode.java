package com.jalteren.sdk.model;

import android.text.TextUtils;

import java.util.EnumSet;

/**
 * Represents an available travel modes at Access Point.
 */
enum AccessPointTravelMode {
    /**
     * Indicates a travel mode which could not be recognized.
     */
    UNKNOWN(""),
    /**
     * Indicates that Access Point could be used in context of driving.
     */
    DRIVING("DRIVING");


    String value;

    AccessPointTravelMode(String value) {
        this.value = value;
    }

    /**
     * Matches ignoring case, so "driving" gives DRIVING. Null, empty or unmatched strings give
     * UNKNOWN.
     */
    static AccessPointTravelMode fromString(String modeStr) {
        if (!TextUtils.isEmpty(modeStr)) {
            for (AccessPointTravelMode mode : EnumSet.allOf(AccessPointTravelMode.class)) {
                if (mode.value.equalsIgnoreCase(modeStr)) {
                    return mode;
                }
            }
        }
        return UNKNOWN;
    }
}
