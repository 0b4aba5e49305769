// Stand-in for the m4b maps SDK's Marker (a renderer no registry serves): a marker on the stand-in map. Its
// getPosition/setPosition keep these names because MarkerAnimation animates the "position" property by name.
package com.google.android.m4b.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;

public final class Marker {
    private final MapSurface surface;
    private LatLng position;
    private final BitmapDescriptor icon;
    final float anchorU;
    final float anchorV;
    private Bitmap bitmap;
    private boolean removed;

    Marker(MapSurface surface, MarkerOptions options) {
        this.surface = surface;
        this.position = options.position;
        this.icon = options.icon != null ? options.icon : BitmapDescriptorFactory.defaultMarker(0f);
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        surface.invalidate();
    }

    /** Removes the marker from the map. */
    public void a() {
        if (!removed) {
            removed = true;
            surface.removeMarker(this);
        }
    }

    /** Raises the marker above the others (the tree's info windows are empty, so nothing else shows). */
    public void b() {
        if (!removed) {
            surface.raiseMarker(this);
        }
    }

    Bitmap bitmap(Resources res) {
        if (bitmap == null) {
            bitmap = icon.toBitmap(res);
        }
        return bitmap;
    }
}
