// Stand-in for the m4b maps SDK's Tile (a renderer no registry serves): one tile's size and image bytes.
package com.google.android.m4b.maps.model;

public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
