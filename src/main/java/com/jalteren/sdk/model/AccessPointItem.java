/*
 * Holds an access point's coordinates and travel-mode strings, filled by Gson or from a Parcel,
 * and exposes them as a GeoPoint and a list of AccessPointTravelMode values. Both views are built
 * lazily on first access and cached in transient fields, which Gson skips. equals, hashCode and
 * toString all work on these derived views rather than on the raw fields.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class AccessPointItem implements Parcelable {
    public static final Creator<AccessPointItem> CREATOR = new Creator<AccessPointItem>() {
        @Override
        public final AccessPointItem createFromParcel(Parcel source) {
            return new AccessPointItem(source);
        }

        @Override
        public final AccessPointItem[] newArray(int size) {
            return new AccessPointItem[size];
        }
    };

    @SerializedName("latitude")

    private double latitude;

    @SerializedName("longitude")

    private double longitude;

    @SerializedName("travelModes")

    private List<String> travelModes;

    private transient GeoPoint cachedPoint;
    private transient List<AccessPointTravelMode> cachedTravelModes;

    /**
     * Read order must match writeToParcel: latitude, longitude, then the string list. A null list
     * written there comes back as null.
     */
    protected AccessPointItem(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.travelModes = in.createStringArrayList();
    }

    public final GeoPoint getPoint() {
        if (this.cachedPoint != null) {
            return this.cachedPoint;
        }

        cachedPoint = new GeoPoint(latitude, longitude);
        return cachedPoint;
    }

    public final List<AccessPointTravelMode> getTravelModes() {
        if (this.cachedTravelModes != null) {
            return this.cachedTravelModes;
        }

        // The set merges duplicates after parsing, so ["DRIVING", "driving", "x", "y"] becomes
        // DRIVING plus a single UNKNOWN. A null or empty list gives an empty result, and the list
        // order follows the HashSet rather than the input.
        Set<AccessPointTravelMode> set = new HashSet<>();
        if (travelModes != null && !travelModes.isEmpty()) {
            for (String mode : travelModes) {
                AccessPointTravelMode travelMode = AccessPointTravelMode.fromString(mode);
                set.add(travelMode);
            }
        }

        this.cachedTravelModes = new ArrayList<>(set);
        return this.cachedTravelModes;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeStringList(this.travelModes);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccessPointItem that = (AccessPointItem) o;

        // Because parsed modes are compared, two items whose strings differ only in case,
        // duplicates or unrecognised values are equal when their points match.
        boolean samePoint = this.getPoint().equals(that.getPoint());
        boolean sameModes = this.getTravelModes().equals(that.getTravelModes());
        return samePoint && sameModes;
    }

    @Override
    public final int hashCode() {
        int result = getPoint().hashCode();
        result = 31 * result + getTravelModes().hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "{" +
                "point=" + getPoint() +
                ", travelModes=" + getTravelModes() +
                '}';
    }
}
