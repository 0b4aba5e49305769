package com.jalteren.sdk.datastream;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.JalterenCore;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.UUID;

/**
 * Provides base class for all data stream entities.
 */
public abstract class DataStreamItem<T> implements Parcelable, JsonSerializer<T> {

    /**
     * Random unique identifier
     */
    protected final transient String id;

    /**
     * Timestamp, when this entity was created.
     */
    protected final transient Date timestamp;

    /**
     * Type of this entity.
     */
    protected final transient int type;

    /**
     * Version of the application
     */
    protected final transient String appVersion;

    /**
     * Version of the SDK
     */
    protected final transient String sdkVersion;

    /**
     * Data object of current entity.
     */
    protected transient T data;

    /**
     * Initializes a new instance of the DataStreamItem.
     * @param type Type of this entity.
     * @param data Data object of current entity.
     */
    public DataStreamItem(int type, T data) {
        // Reads app and SDK versions from the global configuration, which must already be
        // available when an item is built.
        this(type, data, JalterenCore.getConfiguration());
    }

    /**
     * Initializes a new instance of the DataStreamItem.
     * @param type Type of this entity.
     * @param data Data object of current entity.
     * @param config SDK configuration.
     */
    private DataStreamItem(int type, T data, Configuration config) {
        // A random id, so two items built from equal data still differ in equals and hashCode.
        this.id = UUID.randomUUID().toString();
        this.timestamp = new Date();
        this.type = type;
        this.data = data;
        this.appVersion = config.getAppVersion();
        this.sdkVersion = config.getSdkVersion();
    }

    /**
     * Deserializes the object from Parcel.
     * @param in Parcel.
     */
    protected DataStreamItem(Parcel in) {
        // Read order must match writeToParcel exactly. data is neither written nor read here, so
        // it stays null unless a subclass sets it.
        this.id = in.readString();
        this.timestamp = new Date(in.readLong());
        this.type = in.readInt();
        this.appVersion = in.readString();
        this.sdkVersion = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(timestamp.getTime());
        dest.writeInt(type);
        dest.writeString(appVersion);
        dest.writeString(sdkVersion);
    }

    /**
     * Serializes item to JSON object.
     * @param object Object being serialized.
     * @param objectType The specific genericized type of object being serialized.
     * @param jsonSerializationContext A context for serializing objects.
     */
    @Override
    public final JsonElement serialize(T object, Type objectType, JsonSerializationContext jsonSerializationContext) {
        JsonObject result = new JsonObject();
        result.addProperty("id", id);
        // Sent in whole seconds, with milliseconds truncated, e.g. 1500000000999 ms gives
        // 1500000000.
        result.addProperty("ts", timestamp.getTime() / 1000L);
        result.addProperty("typ", type);

        // Subclass fields are added after id, ts and typ, so a subclass writing the same names
        // overwrites them.
        writeToJson(result);

        return result;
    }

    /**
     * Override point to do serialization.
     * @param obj JSON object.
     */
    public abstract void writeToJson(JsonObject obj);

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if(this == o) result  = true;
        else if (o instanceof DataStreamItem) {
            @SuppressWarnings("unchecked")
            DataStreamItem<T> that = (DataStreamItem<T>)o;

            // All six fields must be non-null here, data included.
            result = this.type == that.type &&
                    this.id.equals(that.id) &&
                    this.timestamp.equals(that.timestamp) &&
                    this.appVersion.equals(that.appVersion) &&
                    this.sdkVersion.equals(that.sdkVersion) &&
                    this.data.equals(that.data);
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal items hash equally.
        int result = id.hashCode();
        result = 31 * result + type;
        result = 31 * result + timestamp.hashCode();
        result = 31 * result + appVersion.hashCode();
        result = 31 * result + sdkVersion.hashCode();
        result = 31 * result + data.hashCode();
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        sb.append("{id='").append(id).append('\'');
        sb.append(", type=").append(type);
        sb.append(", ts=").append(timestamp);
        sb.append(", appVersion='").append(appVersion).append('\'');
        sb.append(", sdkVersion='").append(sdkVersion).append('\'');
        sb.append(", data=").append(data);
        sb.append('}');
        return sb.toString();
    }
}
