package com.google.maps.android.geometry;

/**
 * Immutable 2d floating point bounding box.
 */
public final class Bounds {
    public final double minX;
    public final double maxX;
    public final double minY;
    public final double maxY;
    public final double midX;
    public final double midY;

    /**
     * Arguments run minX, maxX, minY, maxY, not as x/y pairs. Nothing checks min <= max, and a box
     * with min above max contains no point.
     */
    public Bounds(double minX, double maxX, double minY, double maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        // Midpoints are computed once here. For example, minX 0 and maxX 1 give midX 0.5.
        this.midX = (minX + maxX) / 2.0;
        this.midY = (minY + maxY) / 2.0;
    }

    /** Returns true if the given point is contained inside this bounding box. */
    public final boolean contains(double x, double y) {
        // All four edges are inclusive, so a point lying exactly on maxX or maxY counts as inside.
        return minX <= x && x <= maxX && minY <= y && y <= maxY;
    }

    /** Returns true if the given bounding box lies entirely inside this bounding box. */
    public final boolean contains(Bounds other) {
        return other.minX >= this.minX && other.maxX <= this.maxX
                && other.minY >= this.minY && other.maxY <= this.maxY;
    }
}
