// Stand-in for the m4b maps SDK's MapStyleOptions (a renderer no registry serves): a style's JSON text.
package com.google.android.m4b.maps.model;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MapStyleOptions {
    private final String json;

    private MapStyleOptions(String json) {
        this.json = json;
    }

    /** Loads the style from a raw resource (loadRawResourceStyle). */
    public static MapStyleOptions a(Context context, int rawResourceId) {
        try (InputStream in = context.getResources().openRawResource(rawResourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new MapStyleOptions(out.toString("UTF-8"));
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read map style " + rawResourceId, e);
        }
    }

    String getJson() {
        return json;
    }
}
