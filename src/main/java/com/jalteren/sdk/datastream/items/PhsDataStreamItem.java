/*
 * PHS item, type 2, that carries one Phs position sample. writeToParcel writes latitude,
 * longitude, heading, speed, accuracy, time and vehicle ID in that fixed order, and the Parcel
 * constructor reads the same order to rebuild the Phs. writeToJson emits the same values under
 * short keys, with time in seconds.
 */
package com.jalteren.sdk.datastream.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.jalteren.sdk.datastream.DataStreamItem;
import com.jalteren.sdk.phs.Phs;

/**
 * DataStream item holding a PHS sample that will be converted into JSON.
 */
public class PhsDataStreamItem extends DataStreamItem<Phs> {

    public PhsDataStreamItem(Phs value) {
        super(2, value); // Have to specify the specialized type
    }

    /**
     * Parcel constructor
     */
    public PhsDataStreamItem(Parcel in) {
        super(in);

        // A Parcel holds no field names, so these reads must match the writes in writeToParcel one
        // for one in order and type. Swapping two floats would silently mix up heading and speed.
        double latitude = in.readDouble();
        double longitude = in.readDouble();
        float heading = in.readFloat();
        float speed = in.readFloat();
        float horizontalAccuracy = in.readFloat();
        long time = in.readLong();
        String anonymousVehicleId = in.readString();

        data = new Phs(latitude, longitude, heading, speed, horizontalAccuracy, time, anonymousVehicleId);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PhsDataStreamItem> CREATOR = new Parcelable.Creator<PhsDataStreamItem>() {
        @Override
        public final PhsDataStreamItem createFromParcel(Parcel in) {
            return new PhsDataStreamItem(in);
        }

        @Override
        public final PhsDataStreamItem[] newArray(int size) {
            return new PhsDataStreamItem[size];
        }
    };

    /**
     * Writes this object out as a parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(data.getLatitude());
        dest.writeDouble(data.getLongitude());
        dest.writeFloat(data.getHeading());
        dest.writeFloat(data.getSpeed());
        dest.writeFloat(data.getHorizontalAccuracy());
        dest.writeLong(data.getTime());
        dest.writeString(data.getAnonymousVehicleId());
    }

    @Override
    public void writeToJson(JsonObject sampleJson) {
        // Time is kept in milliseconds and truncated to seconds here, e.g. 12,345,678 ms becomes
        // 12,345 s.
        sampleJson.addProperty("ts", data.getTime() / 1000);
        sampleJson.addProperty("lat", data.getLatitude());
        sampleJson.addProperty("lon", data.getLongitude());
        sampleJson.addProperty("hd", data.getHeading());
        sampleJson.addProperty("sp", data.getSpeed());
        sampleJson.addProperty("ha", data.getHorizontalAccuracy());
        sampleJson.addProperty("vid", data.getAnonymousVehicleId());
    }
}
