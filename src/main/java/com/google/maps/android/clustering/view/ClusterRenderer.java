package com.google.maps.android.clustering.view;

import com.google.maps.android.clustering.ClusterManager;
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
    void setOnClusterItemClickListener(ClusterManager.OnClusterItemClickListener<T> listener);

    /**
     * Sets the listener invoked when the InfoWindow of a cluster item is clicked.
     */
    void setOnClusterItemInfoWindowClickListener(ClusterManager.OnClusterItemInfoWindowClickListener<T> listener);

    /**
     * Sets the listener invoked when a Cluster is clicked.
     */
    void setOnClusterClickListener(ClusterManager.OnClusterClickListener<T> listener);

    /**
     * Sets the listener invoked when the InfoWindow of a Cluster is clicked.
     */
    void setOnClusterInfoWindowClickListener(ClusterManager.OnClusterInfoWindowClickListener<T> listener);
}
