// Stand-in for the m4b maps SDK's TileOverlayOptions (a renderer no registry serves): a(float) is the z-index and
// a(boolean) the visibility, names the tree gives only obfuscated.
package com.google.android.m4b.maps.model;

public final class TileOverlayOptions {
    TileProvider tileProvider;
    float zIndex;
    boolean visible = true;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions a(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public TileOverlayOptions a(boolean visible) {
        this.visible = visible;
        return this;
    }
}
