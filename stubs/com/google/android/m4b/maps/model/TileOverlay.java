// Stand-in for the m4b maps SDK's TileOverlay (a renderer no registry serves): asks its provider for the tiles in
// view, off the main thread, and keeps them until the cache is cleared. a() removes it, b() clears the tile cache,
// a(boolean) shows or hides it: names the tree gives only obfuscated.
package com.google.android.m4b.maps.model;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class TileOverlay {
    private final MapSurface surface;
    final TileProvider provider;
    final float zIndex;
    boolean visible;
    boolean removed;
    /** Bumped by each cache clear, so tiles asked for before it are dropped when they arrive. */
    int generation;
    /** Tiles received, by "zoom/x/y"; a null value marks NO_TILE. Main thread only. */
    final Map<String, Bitmap> tiles = new HashMap<>();
    final Set<String> pending = new HashSet<>();

    TileOverlay(MapSurface surface, TileOverlayOptions options) {
        this.surface = surface;
        this.provider = options.tileProvider;
        this.zIndex = options.zIndex;
        this.visible = options.visible;
    }

    public void a() {
        if (!removed) {
            removed = true;
            surface.removeTileOverlay(this);
        }
    }

    public void b() {
        generation++;
        tiles.clear();
        pending.clear();
        surface.requestTiles();
    }

    public void a(boolean visible) {
        this.visible = visible;
        surface.requestTiles();
        surface.invalidate();
    }
}
