// Stand-in for Google Play services' LocationResult (play-services-location): the locations the
// stand-in fused provider puts into the intents it sends.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class LocationResult implements Parcelable {
    static final String EXTRA = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";

    /** Locations, oldest first. */
    public final List<Location> c;

    LocationResult(List<Location> locations) {
        this.c = locations;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA);
    }

    public static LocationResult extractResult(Intent intent) {
        return hasResult(intent) ? (LocationResult) intent.getParcelableExtra(EXTRA) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The locations are written as a bare typed list, not in the SafeParcelable field layout
        // that Play services uses for this class.
        dest.writeTypedList(c);
    }

    public static final Creator<LocationResult> CREATOR = new Creator<LocationResult>() {
        @Override
        public LocationResult createFromParcel(Parcel source) {
            return new LocationResult(source.createTypedArrayList(Location.CREATOR));
        }

        @Override
        public LocationResult[] newArray(int size) {
            return new LocationResult[size];
        }
    };
}
