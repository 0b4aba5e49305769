// Stand-in for android-maps-utils' geometry.Point (the served library's copy sits beside classes typed on another
// maps API, so the library stays off the class path): a point on a plane, as the tree's Bounds, PointQuadTree
// and SphericalMercatorProjection use it.
package com.google.maps.android.geometry;

public class Point {
    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
