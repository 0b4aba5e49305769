// Stand-in for the m4b maps SDK's CameraUpdateFactory (a renderer no registry serves). The tree names
// newLatLngZoom and newCameraPosition only as the obfuscated a(LatLng, float) and a(CameraPosition), kept here.
package com.google.android.m4b.maps;

import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** The target at the zoom, keeping tilt and bearing. */
    public static CameraUpdate a(final LatLng target, final float zoom) {
        return new CameraUpdate(surface -> new CameraPosition.Builder(surface.getCamera()).a(target).a(zoom).a());
    }

    public static CameraUpdate a(final CameraPosition position) {
        return new CameraUpdate(surface -> position);
    }

    /** The bounds fill the view, padding pixels inside each edge. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(surface -> surface.cameraFor(bounds, padding));
    }
}
