// Stand-in for android-maps-utils' ClusterItem, typed on the m4b map (the served library is typed on another
// maps API): an item that the clustering groups by its position.
package com.google.maps.android.clustering;

import com.google.android.m4b.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
