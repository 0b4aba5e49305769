// Stand-in for the m4b maps SDK's BitmapDescriptorFactory (a renderer no registry serves).
package com.google.android.m4b.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** The id is kept and decoded when the marker is drawn; an unknown id draws no icon. */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null, 0f);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(0, image, 0f);
    }

    /** A plain pin in the given hue (0..360). */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(0, null, hue);
    }
}
