// Stand-in for the m4b maps SDK's Projection (a renderer no registry serves): what the map shows at the camera
// and view size of the moment it was taken.
package com.google.android.m4b.maps;

import com.google.android.m4b.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
