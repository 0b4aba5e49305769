/*
 * Holds a latitude and longitude pair, with no setters, and converts it to and from text, an
 * Android Location and a Parcel. All text output goes through one shared five-decimal formatter,
 * which is locked during use because DecimalFormat is not thread-safe. parse splits a string on a
 * delimiter and converts the first two parts. NAN marks a missing point and fails isValid.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.ValueConverter;

import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class GeoPoint implements Parcelable {

    public static final Parcelable.Creator<GeoPoint> CREATOR = new Parcelable.Creator<GeoPoint>() {
        @Override
        public GeoPoint createFromParcel(Parcel source) {
            return new GeoPoint(source);
        }

        @Override
        public GeoPoint[] newArray(int size) {
            return new GeoPoint[size];
        }
    };
    /**
     * Prints at most five decimals, drops trailing zeros, and always uses '.' as the separator.
     * For example, 52.1234567 gives "52.12346" and 10.0 gives "10".
     */
    private final static DecimalFormat format = new DecimalFormat("0.#####", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Shared marker for a missing point. Both coordinates are NaN.
     */
    public final static GeoPoint NAN = new GeoPoint();

    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;

    GeoPoint() {
        latitude = Double.NaN;
        longitude = Double.NaN;
    }

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    protected GeoPoint(Parcel source) {
        this.latitude = source.readDouble();
        this.longitude = source.readDouble();
    }

    public static boolean isValid(GeoPoint geoPoint) {
        // The bounds are inclusive, so (90, 180) is valid and (90.5, 0) is not. NaN is checked on
        // its own because every comparison with NaN is false.
        return geoPoint != null &&
                !Double.isNaN(geoPoint.getLatitude()) &&
                !Double.isNaN(geoPoint.getLongitude()) &&
                !(geoPoint.getLatitude() < -90) &&
                !(geoPoint.getLatitude() > 90) &&
                !(geoPoint.getLongitude() < -180) &&
                !(geoPoint.getLongitude() > 180);

    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public static GeoPoint fromLocation(android.location.Location location) {
        // A null Location gives null, not NAN.
        return location == null ? null : new GeoPoint(location.getLatitude(), location.getLongitude());
    }

    public final String toQueryParam() {
        // Locks the shared formatter, because other threads may format with it at the same time.
        synchronized (format) {
            return format.format(latitude) + "|" + format.format(longitude);
        }
    }

    public static GeoPoint parse(String str) {
        return parse(str, ",");
    }

    public static GeoPoint parse(String str, String delim) {
        if (TextUtils.isEmpty(str)) {
            throw new InvalidParameterException("Value can't be null.");
        }
        // escape the delimiter for use in the regular expression
        String regExp = "\\" + (TextUtils.isEmpty(delim) ? "," : delim);
        // Parts after the second are ignored, so "1,2,3" gives (1, 2). No range check is made:
        // "100,200" parses even though isValid rejects the result.
        String[] args = str.split(regExp);
        if (args.length < 2 ||
                TextUtils.isEmpty(args[0]) ||
                TextUtils.isEmpty(args[1])) {
            throw new InvalidParameterException("Invalid geopoint string value.");
        }

        Double latitude = ValueConverter.tryParseDouble(args[0]);
        Double longitude = ValueConverter.tryParseDouble(args[1]);
        // A null from either conversion means that part was not a number.
        if (latitude == null || longitude == null) {
            throw new InvalidParameterException("Invalid geopoint string value.");
        }

        return new GeoPoint(latitude, longitude);
    }

    @Override
    public final String toString() {
        synchronized (format) {
            return format.format(latitude) + "," + format.format(longitude);
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GeoPoint geoPoint = (GeoPoint) o;

        // Double.compare treats NaN as equal to NaN, so NAN equals new GeoPoint(). It also treats
        // 0.0 and -0.0 as different.
        return Double.compare(geoPoint.latitude, latitude) == 0 &&
                Double.compare(geoPoint.longitude, longitude) == 0;

    }

    @Override
    public final int hashCode() {
        int result;
        long temp;
        // doubleToLongBits maps every NaN to one bit pattern, which keeps hashCode consistent with
        // the Double.compare test in equals.
        temp = Double.doubleToLongBits(latitude);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
