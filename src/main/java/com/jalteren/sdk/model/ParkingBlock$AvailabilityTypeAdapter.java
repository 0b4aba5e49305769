package com.jalteren.sdk.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class ParkingBlock$AvailabilityTypeAdapter extends TypeAdapter<ParkingBlock.Availability> {
    private static final String NAME_BUCKET = "bucket";
    private static final String NAME_VALUE = "value";

    protected ParkingBlock$AvailabilityTypeAdapter() {
    }

    @Override
    public final void write(final JsonWriter out, final ParkingBlock.Availability value)
        throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            // The value is written as an array holding one object, the same shape that read()
            // accepts.
            out.beginArray();
            out.beginObject();
            out.name(NAME_BUCKET)
                .value(value.bucket);
            out.name(NAME_VALUE)
                .value(value.value);
            out.endObject();
            out.endArray();
        }
    }

    @Override
    public final ParkingBlock.Availability read(final JsonReader in) throws IOException {
        ParkingBlock.Availability availability = null;
        // A JSON null gives a null Availability.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
        } else {
            // Exactly one object is expected inside the array. A second element makes endArray
            // fail.
            in.beginArray();
            in.beginObject();

            // -1 stays when a key is absent from the JSON. Unknown keys are skipped.
            int bucket = -1;
            int value = -1;
            while (in.hasNext()) {
                switch (in.nextName()) {
                    case NAME_BUCKET:
                        bucket = in.nextInt();
                        break;
                    case NAME_VALUE:
                        value = in.nextInt();
                        break;
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
            in.endArray();

            availability = new ParkingBlock.Availability(bucket, value);
        }
        return availability;
    }
}
