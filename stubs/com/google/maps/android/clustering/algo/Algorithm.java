// Stand-in for android-maps-utils' clustering Algorithm, typed on the m4b map (the served library is typed on
// another maps API): holds the items and groups them into clusters at a zoom level.
package com.google.maps.android.clustering.algo;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Collection;
import java.util.Set;

public interface Algorithm<T extends ClusterItem> {
    void addItems(Collection<T> items);

    void clearItems();

    Collection<T> getItems();

    Set<? extends Cluster<T>> getClusters(double zoom);
}
