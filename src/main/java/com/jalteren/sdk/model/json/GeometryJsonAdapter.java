/*
 * Converts a GeoPoint to and from a GeoJSON Point object through Gson's streaming API. Writing
 * emits {"type":"Point","coordinates":[longitude,latitude]}, longitude first as GeoJSON orders it.
 * Reading walks the object's keys, ignores type and skips unknown keys. It accepts coordinates
 * either as a flat pair or as a pair nested one array deeper.
 */
package com.jalteren.sdk.model.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.jalteren.sdk.model.GeoPoint;

import java.io.IOException;

public class GeometryJsonAdapter extends TypeAdapter<GeoPoint> {
    private static final String TOKEN_TYPE = "type";
    private static final String TOKEN_COORDINATES = "coordinates";

    @Override
    public void write(JsonWriter jsonWriter, GeoPoint o) throws IOException {
        // A null point is written as JSON null, which read turns back into null.
        if(o == null) {
            jsonWriter.nullValue();
        } else {
            jsonWriter.beginObject();
            jsonWriter.name(TOKEN_TYPE).value("Point");
            jsonWriter.name(TOKEN_COORDINATES);
            jsonWriter.beginArray();
            jsonWriter.value(o.getLongitude());
            jsonWriter.value(o.getLatitude());
            jsonWriter.endArray();
            jsonWriter.endObject();
        }
    }

    @Override
    public GeoPoint read(JsonReader jsonReader) throws IOException {
        // Stays null when the input is JSON null, has no coordinates key, or holds an empty
        // coordinates array.
        GeoPoint geoPoint = null;
        if(jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
        } else {
            jsonReader.beginObject();
            while(jsonReader.hasNext()) {
                switch (jsonReader.nextName()) {
                    case TOKEN_TYPE:
                        jsonReader.nextString();
                        break;
                    case TOKEN_COORDINATES:
                        jsonReader.beginArray();
                        // Peeking after the outer bracket picks the shape: [[lon,lat]] gives
                        // BEGIN_ARRAY and [lon,lat] gives NUMBER. An empty array matches neither
                        // case.
                        switch (jsonReader.peek()) {
                            case BEGIN_ARRAY:
                                jsonReader.beginArray();
                                double lon = jsonReader.nextDouble();
                                double lan = jsonReader.nextDouble();
                                // The arguments go back into latitude-first order, so [13.4, 52.5]
                                // gives latitude 52.5 and longitude 13.4.
                                geoPoint = new GeoPoint(lan, lon);
                                jsonReader.endArray();
                                break;
                            case NUMBER:
                                double longitude = jsonReader.nextDouble();
                                double latitude = jsonReader.nextDouble();
                                geoPoint = new GeoPoint(latitude, longitude);
                                break;
                        }
                        jsonReader.endArray();
                        break;
                    default:
                        // Skipping the whole unknown value keeps the reader lined up on the next
                        // key.
                        jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
        }
        return geoPoint;
    }
}
