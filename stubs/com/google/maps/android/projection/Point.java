// Stand-in for android-maps-utils' projection.Point (the served library stays off the class path): a point in
// world coordinates, as the tree's SphericalMercatorProjection returns it.
package com.google.maps.android.projection;

public class Point extends com.google.maps.android.geometry.Point {
    public Point(double x, double y) {
        super(x, y);
    }
}
