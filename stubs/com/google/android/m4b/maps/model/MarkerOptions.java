// Stand-in for the m4b maps SDK's MarkerOptions (a renderer no registry serves). a(boolean) is the one option the
// tree names only obfuscated; it is kept as a flag that does not hide the marker.
package com.google.android.m4b.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1f;
    boolean flag;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** A null icon draws the default pin. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** The point of the icon, as fractions of its width and height, that sits on the position. */
    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions a(boolean flag) {
        this.flag = flag;
        return this;
    }
}
