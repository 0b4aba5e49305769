package com.google.maps.android.clustering.view;

import com.google.maps.android.a.c_2;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

/**
 * A ClusterRenderer is responsible for rendering clusters and cluster items to the map.
 */
public interface ClusterRenderer<T extends ClusterItem> {

    /**
     * Neither onAdd nor onRemove takes an argument, so an implementation must already hold any map
     * or state it needs when these are called.
     */
    void onAdd();

    void onRemove();

    /**
     * Called whenever the Clusters associated with this renderer are changed.
     */
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    /**
     * Sets the listener invoked when a cluster item is clicked.
     */
    void setOnClusterItemClickListener(c_2.OnClusterItemClickListener<T> listener);

    /**
     * Sets the listener invoked when the InfoWindow of a cluster item is clicked.
     */
    void setOnClusterItemInfoWindowClickListener(c_2.OnClusterItemInfoWindowClickListener<T> listener);

    /**
     * Sets the listener invoked when a Cluster is clicked.
     */
    void setOnClusterClickListener(c_2.OnClusterClickListener<T> listener);

    /**
     * Sets the listener invoked when the InfoWindow of a Cluster is clicked.
     */
    void setOnClusterInfoWindowClickListener(c_2.OnClusterInfoWindowClickListener<T> listener);
}
