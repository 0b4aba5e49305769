// Stand-in for Google Play services' ActivityRecognitionResult (play-services-location): the
// activities the stand-in activity recognition puts into the intents it sends.
package com.google.android.gms.location;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class ActivityRecognitionResult implements Parcelable {
    static final String EXTRA = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

    /** Probable activities, most probable first. */
    public final List<DetectedActivity> b;
    final long time;
    final long elapsedRealtime;

    /**
     * This stub accepts any list and any times without checks, while the library's constructor
     * throws on a null or empty list or on times that are not positive.
     */
    ActivityRecognitionResult(List<DetectedActivity> activities, long time, long elapsedRealtime) {
        this.b = activities;
        this.time = time;
        this.elapsedRealtime = elapsedRealtime;
    }

    /** Whether the intent holds a result. */
    public static boolean a(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA);
    }

    /** The intent's result, or null. */
    public static ActivityRecognitionResult b(Intent intent) {
        return a(intent) ? (ActivityRecognitionResult) intent.getParcelableExtra(EXTRA) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(b);
        dest.writeLong(time);
        dest.writeLong(elapsedRealtime);
    }

    public static final Creator<ActivityRecognitionResult> CREATOR = new Creator<ActivityRecognitionResult>() {
        @Override
        public ActivityRecognitionResult createFromParcel(Parcel source) {
            return new ActivityRecognitionResult(source.createTypedArrayList(DetectedActivity.CREATOR), source.readLong(), source.readLong());
        }

        @Override
        public ActivityRecognitionResult[] newArray(int size) {
            return new ActivityRecognitionResult[size];
        }
    };
}
