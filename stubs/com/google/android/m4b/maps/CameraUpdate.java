// Stand-in for the m4b maps SDK's CameraUpdate (a renderer no registry serves): a camera change, worked out
// against the map it is applied to.
package com.google.android.m4b.maps;

import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.MapSurface;

public final class CameraUpdate {
    interface Change {
        CameraPosition apply(MapSurface surface);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
