/*
 * Log item, type 6, that wraps one string. DataStreamWriterThread uses it to store serialization
 * failures. It is parceled as a single string after the base fields and written to JSON as "msg".
 */
package com.jalteren.sdk.datastream.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.jalteren.sdk.datastream.DataStreamItem;
import com.jalteren.sdk.utils.ParcelableUtils;

public class LogDataStreamItem extends DataStreamItem<String> {
    protected LogDataStreamItem(final Parcel in) {
        super(in);
        // The string must be read after the base fields, mirroring writeToParcel.
        this.data = ParcelableUtils.readString(in);
    }

    public LogDataStreamItem(final String logEntry) {
        // typeId is a static field declared further down. Static fields are set when the class is
        // initialized, before any constructor runs, so 6 is used here.
        super(typeId, logEntry);
    }

    public static final Parcelable.Creator<LogDataStreamItem> CREATOR = new Parcelable.Creator<LogDataStreamItem>() {
        @Override
        public final LogDataStreamItem createFromParcel(final Parcel in) {
            return new LogDataStreamItem(in);
        }

        @Override
        public final LogDataStreamItem[] newArray(final int size) {
            return new LogDataStreamItem[size];
        }
    };

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        ParcelableUtils.writeString(dest, this.data);
    }

    @Override
    public void writeToJson(final JsonObject sampleJson) {
        sampleJson.addProperty("msg", this.data);
    }

    private static int typeId = 6;
}
