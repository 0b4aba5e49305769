package com.jalteren.sdk.model;

import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class ParkingBlock$JsonArrayToSingleStringAdapter extends TypeAdapter<String> {
    protected ParkingBlock$JsonArrayToSingleStringAdapter() {
    }

    @Override
    public void write(final JsonWriter out, final String segment) throws IOException {
        // Null and empty both become JSON null, so an empty string reads back as null.
        if (TextUtils.isEmpty(segment)) {
            out.nullValue();
        } else {
            out.beginArray();
            out.value(segment);
            out.endArray();
        }
    }

    @Override
    public String read(final JsonReader in) throws IOException {
        String text = null;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
        } else {
            // Only a one-element array is accepted. An empty or longer array makes the read fail.
            in.beginArray();
            text = in.nextString();
            in.endArray();
        }
        return text;
    }
}
