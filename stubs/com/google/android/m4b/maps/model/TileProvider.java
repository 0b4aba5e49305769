// Stand-in for the m4b maps SDK's TileProvider (a renderer no registry serves). The map calls getTile off the
// main thread; NO_TILE means nothing is drawn there, null that the tile is not available now.
package com.google.android.m4b.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
