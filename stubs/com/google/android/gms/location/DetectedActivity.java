// Stand-in for Google Play services' DetectedActivity (play-services-location): an activity and
// the confidence (0-100) that the user is doing it.
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

public final class DetectedActivity implements Parcelable {
    public static final int IN_VEHICLE = 0;
    public static final int ON_BICYCLE = 1;
    public static final int ON_FOOT = 2;
    public static final int STILL = 3;
    public static final int UNKNOWN = 4;

    private final int type;
    /** Confidence. */
    public final int f;

    public DetectedActivity(int type, int confidence) {
        this.type = type;
        this.f = confidence;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        // The type is shown as a number here, unlike Play services, whose toString gives the
        // activity's name, such as STILL.
        return "DetectedActivity [type=" + type + ", confidence=" + f + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(f);
    }

    public static final Creator<DetectedActivity> CREATOR = new Creator<DetectedActivity>() {
        @Override
        public DetectedActivity createFromParcel(Parcel source) {
            return new DetectedActivity(source.readInt(), source.readInt());
        }

        @Override
        public DetectedActivity[] newArray(int size) {
            return new DetectedActivity[size];
        }
    };
}
