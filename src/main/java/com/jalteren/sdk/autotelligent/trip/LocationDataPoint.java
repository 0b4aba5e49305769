/*
 * A data point wrapping a Location. Its toString prints time, coordinates, speed, whether speed is
 * set, accuracy and provider.
 */
package com.jalteren.sdk.autotelligent.trip;

import android.location.Location;

import java.util.Locale;

//Special type of data point to encompass locations
final class LocationDataPoint extends DataPoint<Location> {
    LocationDataPoint(Location value){
        super(value);
    }

    @Override
    public final String toString(){
        Location l = value;
        // Locale.US keeps decimal separators as periods.
        return String.format(Locale.US, "Location Data Point: %d %f,%f %f (%s) (%f) (%s)", l.getTime(), l.getLatitude(), l.getLongitude(), l.getSpeed(), l.hasSpeed(), l.getAccuracy(), l.getProvider());
    }
}
