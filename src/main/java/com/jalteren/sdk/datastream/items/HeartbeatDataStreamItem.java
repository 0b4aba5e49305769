/*
 * Heartbeat item, type 4, that carries device status as a string-to-string map. In a Parcel, the
 * base fields come first, then an entry count, then key and value strings in the map's iteration
 * order. The Parcel constructor reads them back into a HashMap. writeToJson copies selected keys
 * to short JSON names and parses latitude and longitude as numbers.
 */
package com.jalteren.sdk.datastream.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.jalteren.sdk.datastream.DataStreamItem;
import com.jalteren.sdk.utils.ParcelableUtils;
import com.jalteren.sdk.utils.ValueConverter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HeartbeatDataStreamItem extends DataStreamItem<Map<String, String>> {
    /**
     * Passed to the base constructor as this item's type ID.
     */
    private static int typeId = 4;

    public HeartbeatDataStreamItem(final Map<String, String> hbInfo) {
        super(typeId, hbInfo);
    }

    public HeartbeatDataStreamItem(final Parcel in) {
        super(in);

        // Reads must follow writeToParcel exactly: the count, then alternating key and value
        // strings after the base fields.
        this.data = new HashMap<>();
        final int count = in.readInt();
        for (int i = 0; i < count; i++) {
            final String key = ParcelableUtils.readString(in);
            final String val = ParcelableUtils.readString(in);
            this.data.put(key, val);
        }
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        final int count = this.data.size();
        // A map {x=1, y=2} writes the int 2, then "x", "1", "y", "2". An empty map writes only 0,
        // and the reader's loop then runs zero times.
        dest.writeInt(count);
        if (count > 0) {
            final Set<String> keys = this.data.keySet();

            for (final String key : keys) {
                ParcelableUtils.writeString(dest, key);
                ParcelableUtils.writeString(dest, this.data.get(key));
            }
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<HeartbeatDataStreamItem> CREATOR = new Parcelable.Creator<HeartbeatDataStreamItem>() {
        @Override
        public final HeartbeatDataStreamItem createFromParcel(final Parcel in) {
            return new HeartbeatDataStreamItem(in);
        }

        @Override
        public final HeartbeatDataStreamItem[] newArray(final int size) {
            return new HeartbeatDataStreamItem[size];
        }
    };

    @Override
    public void writeToJson(final JsonObject sampleJson) {
        // A latitude or longitude that is missing or cannot be parsed becomes 0.0, because 0d is
        // passed as the fallback.
        sampleJson.addProperty("lat", ValueConverter.tryParseDouble(this.data.get("latitude"), 0d));
        sampleJson.addProperty("lon", ValueConverter.tryParseDouble(this.data.get("longitude"), 0d));
        // Keys absent from the map pass null, which Gson stores as JSON null.
        sampleJson.addProperty("as", this.data.get("activityState"));
        sampleJson.addProperty("nt", this.data.get("networkType"));
        sampleJson.addProperty("bl", this.data.get("batteryLevel"));
        sampleJson.addProperty("cs", this.data.get("chargeState"));
        sampleJson.addProperty("ds", this.data.get("drivingStatus"));
        sampleJson.addProperty("lp", this.data.get("locationPermissions"));
    }
}
