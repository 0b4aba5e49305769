/*
 * Stats item, type 1, that carries a StatsRecord: an event, a timestamp and a map of named fields.
 * writeToParcel writes the event type's ordinal, the timestamp, then a fixed sequence of fields.
 * The cell fields mcc, mnc, cid and lac are written only when all four exist, behind a boolean
 * flag. The Parcel constructor reads the same sequence back into a new StatsRecord. writeToJson
 * works from the map returned by StatsRecord.convertJson rather than from the raw fields. That map
 * adds "tg" and is read with different types, for example "ha" as Integer.
 */
package com.jalteren.sdk.datastream.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.jalteren.sdk.datastream.DataStreamItem;
import com.jalteren.sdk.stats.StatsRecord;
import com.jalteren.sdk.mobilestats.StatsEvent;
import com.jalteren.sdk.utils.ParcelableUtils;
import com.jalteren.sdk.utils.Tuples;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

@SuppressWarnings({"ClassWithTooManyMethods", "OverlyComplexClass"})
public class StatsDataStreamItem extends DataStreamItem<StatsRecord> {
    public StatsDataStreamItem(final StatsRecord value) {
        super(1, value);
    }

    public StatsDataStreamItem(final Parcel in) {
        super(in);
        // The parcel stores the enum's position, so reordering EventType constants would change
        // what earlier parcels decode to.
        final StatsEvent.EventType type = StatsEvent.EventType.values()[in.readInt()];
        final Date timestamp = new Date(in.readLong());

        this.data = new StatsRecord(new StatsEvent(type), timestamp);
        this.data.put("nns", ParcelableUtils.readString(in));
        this.data.put("nnsc", ParcelableUtils.readString(in));
        this.data.put("tc", ParcelableUtils.readString(in));
        this.data.put("ps", ParcelableUtils.readInteger(in));
        this.data.put("tz", ParcelableUtils.readString(in));
        this.data.put("lat", in.readDouble());
        this.data.put("lon", in.readDouble());
        this.data.put("ha", in.readFloat());
        this.data.put("cr", ParcelableUtils.readString(in));
        this.data.put("ncr", ParcelableUtils.readString(in));
        this.data.put("ns", ParcelableUtils.readString(in));
        this.data.put("nt", ParcelableUtils.readString(in));
        this.data.put("ss", in.readInt());
        this.data.put("asu", in.readInt());
        this.data.put("rm", ParcelableUtils.readBoolean(in));

        // A true flag means four ints follow. When it is false, none of the four cell keys are
        // put.
        if (ParcelableUtils.readBoolean(in)) { // HasCellData
            this.data.put("mcc", in.readInt());
            this.data.put("mnc", in.readInt());
            this.data.put("cid", in.readInt());
            this.data.put("lac", in.readInt());
        }

        // These come after the optional cell block, so they must be read only after the flag and
        // any cell values have been consumed.
        this.data.put("dws", in.readInt());
        this.data.put("ups", in.readInt());
    }

    public static final Parcelable.Creator<StatsDataStreamItem> CREATOR = new Parcelable.Creator<StatsDataStreamItem>() {
        @Override
        public final StatsDataStreamItem createFromParcel(final Parcel in) {
            return new StatsDataStreamItem(in);
        }

        @Override
        public final StatsDataStreamItem[] newArray(final int size) {
            return new StatsDataStreamItem[size];
        }
    };

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.data.event.type.ordinal());
        dest.writeLong(this.data.timestamp.getTime());

        // The map is read through a read-only view.
        final Map<String, Object> fields = Collections.unmodifiableMap(this.data.fields);
        ParcelableUtils.writeString(dest, (String) fields.get("nns"));
        ParcelableUtils.writeString(dest, (String) fields.get("nnsc"));
        ParcelableUtils.writeString(dest, (String) fields.get("tc"));
        ParcelableUtils.writeInteger(dest, (Integer) fields.get("ps"));
        ParcelableUtils.writeString(dest, (String) fields.get("tz"));
        // lat, lon, ha, ss, asu and dws/ups are unboxed into primitives. Each must be present with
        // exactly that boxed type, or unboxing throws NullPointerException and the cast throws
        // ClassCastException.
        dest.writeDouble((Double) fields.get("lat"));
        dest.writeDouble((Double) fields.get("lon"));
        dest.writeFloat((Float) fields.get("ha"));
        ParcelableUtils.writeString(dest, (String) fields.get("cr"));
        ParcelableUtils.writeString(dest, (String) fields.get("ncr"));
        ParcelableUtils.writeString(dest, (String) fields.get("ns"));
        ParcelableUtils.writeString(dest, (String) fields.get("nt"));
        dest.writeInt((Integer) fields.get("ss"));
        dest.writeInt((Integer) fields.get("asu"));
        ParcelableUtils.writeBoolean(dest, (Boolean) fields.get("rm"));

        // If only mcc and mnc are present, the flag is false and all four cell values are skipped.
        // After a round trip through the Parcel, none of the cell keys exist.
        final Tuples.Quadruple<Integer, Integer, Integer, Integer> cellInfo = extractCellInfo(fields);
        final boolean hasCellInfo = cellInfo != null;
        ParcelableUtils.writeBoolean(dest, hasCellInfo);
        if (hasCellInfo) {
            dest.writeInt(cellInfo.item1);
            dest.writeInt(cellInfo.item2);
            dest.writeInt(cellInfo.item3);
            dest.writeInt(cellInfo.item4);
        }


        dest.writeInt((Integer) fields.get("dws"));
        dest.writeInt((Integer) fields.get("ups"));
    }

    @Override
    public void writeToJson(final JsonObject sampleJson) {
        // Every field below is read from this converted map, not from data.fields.
        final Map<String, Object> values = StatsRecord.convertJson(this.data);

        sampleJson.addProperty("tg", (String) values.get("tg"));
        sampleJson.addProperty("lat", ((Double) values.get("lat")).doubleValue());
        sampleJson.addProperty("lon", ((Double) values.get("lon")).doubleValue());
        sampleJson.addProperty("ha", ((Integer) values.get("ha")).intValue());
        // String.valueOf turns a missing value into the text "null". Plain (String) casts, as for
        // "nt", pass null through, and Gson writes that as JSON null.
        sampleJson.addProperty("nns", String.valueOf(values.get("nns")));
        sampleJson.addProperty("cr", String.valueOf(values.get("cr")));
        sampleJson.addProperty("nt", (String) values.get("nt"));
        sampleJson.addProperty("tz", (String) values.get("tz"));
        sampleJson.addProperty("dws", ((Integer) values.get("dws")).intValue());
        sampleJson.addProperty("ups", ((Integer) values.get("ups")).intValue());
        sampleJson.addProperty("tc", (String) values.get("tc"));
        sampleJson.addProperty("nnsc", String.valueOf(values.get("nnsc")));
        sampleJson.addProperty("ncr", String.valueOf(values.get("ncr")));
        sampleJson.addProperty("ns", (String) values.get("ns"));
        sampleJson.addProperty("ps", ((Integer) values.get("ps")).intValue());
        sampleJson.addProperty("rm", ((Boolean) values.get("rm")).booleanValue());
        sampleJson.addProperty("asu", ((Integer) values.get("asu")).intValue());
        sampleJson.addProperty("ss", ((Integer) values.get("ss")).intValue());

        // This uses the same all-or-nothing rule as the Parcel path, so the JSON has either all
        // four cell keys or none.
        final Tuples.Quadruple<Integer, Integer, Integer, Integer> cellInfo = extractCellInfo(values);
        if (cellInfo != null) {
            sampleJson.addProperty("mcc", cellInfo.item1);
            sampleJson.addProperty("mnc", cellInfo.item2);
            sampleJson.addProperty("cid", cellInfo.item3);
            sampleJson.addProperty("lac", cellInfo.item4);
        }
    }

    // Returns null as soon as any of the four values is missing, e.g. mcc=310, mnc=260, cid=1234
    // with no lac gives null.
    private static Tuples.Quadruple<Integer, Integer, Integer, Integer> extractCellInfo(final Map<String, Object> values) {
        final Integer mcc = (Integer) values.get("mcc");
        final Integer mnc = (Integer) values.get("mnc");
        final Integer cid = (Integer) values.get("cid");
        final Integer lac = (Integer) values.get("lac");

        return mcc == null || mnc == null || cid == null || lac == null
                ? null
                : Tuples.create(mcc, mnc, cid, lac);
    }
}
