// Stand-in for android-maps-utils' Cluster, typed on the m4b map (the served library is typed on another maps
// API): a group of items drawn as one marker at its position.
package com.google.maps.android.clustering;

import com.google.android.m4b.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
