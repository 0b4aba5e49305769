/*
 * Keeps the map's markers in step with each new set of clusters. onClustersChanged splits clusters
 * that should not render as clusters into one ItemCluster per item, removes the markers of
 * clusters no longer present and adds markers only for new ones, calling the render hooks first.
 * Two maps link each marker and its cluster in both directions and are always changed together,
 * because clicks read one and rendering reads the other. Taps reach the listeners only between
 * onAdd and onRemove.
 */
package com.jalteren.sdk.ui.map.clustering;

import android.content.Context;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.ClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Draws each cluster as one marker, or each of its items as its own marker when it should not render as a
 * cluster. Markers stay while their cluster stays; a marker removed from the maps below is drawn again on the
 * next change. A tap on a marker goes to the cluster or the item click listener.
 */
public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {
    /**
     * Every marker this renderer adds or removes goes through this collection, taken from the
     * cluster manager in the constructor.
     */
    protected final MarkerManager.Collection markers;
    protected final Map<Marker, Cluster<T>> markerToCluster = new HashMap<Marker, Cluster<T>>();
    protected final Map<Cluster<T>, Marker> clusterToMarker = new HashMap<Cluster<T>, Marker>();
    private ClusterManager.OnClusterClickListener<T> clusterClickListener;
    private ClusterManager.OnClusterItemClickListener<T> clusterItemClickListener;
    private ClusterManager.OnClusterInfoWindowClickListener<T> clusterInfoWindowClickListener;
    private ClusterManager.OnClusterItemInfoWindowClickListener<T> clusterItemInfoWindowClickListener;

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        markers = clusterManager.b;
    }

    @Override
    public void onAdd() {
        // A tap first looks up the cluster behind the marker; a marker this renderer did not add
        // maps to null, and the tap returns false.
        markers.setOnMarkerClickListener(new GoogleMap.g() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Cluster<T> cluster = markerToCluster.get(marker);
                // A single item goes to the item listener as the item itself, not the wrapper;
                // without a listener the tap returns false.
                if (cluster instanceof ItemCluster) {
                    return clusterItemClickListener != null
                            && clusterItemClickListener.onClusterItemClick(((ItemCluster<T>) cluster).item);
                }
                return cluster != null && clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
            }
        });
    }

    @Override
    public void onRemove() {
        markers.setOnMarkerClickListener(null);
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        // Holds what should be on the map after this call; Cluster equality decides whether an
        // existing marker can be kept.
        Set<Cluster<T>> shown = new HashSet<Cluster<T>>();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                shown.add(cluster);
            } else {
                // With the default threshold, a cluster of size 1 becomes one ItemCluster here,
                // while a cluster of 3 was added whole above.
                for (T item : cluster.getItems()) {
                    shown.add(new ItemCluster<T>(item));
                }
            }
        }

        // Stale markers go before new ones are added, through the iterator so the map can change
        // during the loop; each one must leave the collection and both maps together.
        Iterator<Map.Entry<Cluster<T>, Marker>> drawn = clusterToMarker.entrySet().iterator();
        while (drawn.hasNext()) {
            Map.Entry<Cluster<T>, Marker> entry = drawn.next();
            if (!shown.contains(entry.getKey())) {
                markers.remove(entry.getValue());
                markerToCluster.remove(entry.getValue());
                drawn.remove();
            }
        }

        for (Cluster<T> cluster : shown) {
            // Clusters already drawn keep their marker untouched, so the hooks run only for new
            // markers.
            if (!clusterToMarker.containsKey(cluster)) {
                MarkerOptions markerOptions = new MarkerOptions().position(cluster.getPosition());
                if (cluster instanceof ItemCluster) {
                    onBeforeClusterItemRendered(((ItemCluster<T>) cluster).item, markerOptions);
                } else {
                    onBeforeClusterRendered(cluster, markerOptions);
                }
                // The hooks ran first, so any icon or title they set on the options is in the
                // added marker.
                Marker marker = markers.addMarker(markerOptions);
                markerToCluster.put(marker, cluster);
                clusterToMarker.put(cluster, marker);
            }
        }

        // Called after every change, also when nothing was added or removed.
        onAllClustersRendered();
    }

    /**
     * The marker drawn for this item on its own, or null when the item is not drawn or is inside a cluster
     * marker.
     */
    public Marker getMarker(T item) {
        // The lookup works because a new ItemCluster equals the stored one when it wraps an equal
        // item.
        return clusterToMarker.get(new ItemCluster<T>(item));
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    protected void onAllClustersRendered() {
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        // Clusters of size 1 are drawn as their item; overriding this changes which clusters are
        // split.
        return cluster.getSize() > 1;
    }

    protected int getBucket(Cluster<T> cluster) {
        return cluster.getSize();
    }

    /**
     * Buckets of 10 and more read as "10+".
     */
    protected String getClusterText(int bucket) {
        // For example, bucket 7 gives "7" and bucket 12 gives "12+".
        return bucket < 10 ? String.valueOf(bucket) : bucket + "+";
    }

    @Override
    public void setOnClusterItemClickListener(ClusterManager.OnClusterItemClickListener<T> listener) {
        clusterItemClickListener = listener;
    }

    @Override
    public void setOnClusterItemInfoWindowClickListener(ClusterManager.OnClusterItemInfoWindowClickListener<T> listener) {
        clusterItemInfoWindowClickListener = listener;
    }

    @Override
    public void setOnClusterClickListener(ClusterManager.OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    @Override
    public void setOnClusterInfoWindowClickListener(ClusterManager.OnClusterInfoWindowClickListener<T> listener) {
        clusterInfoWindowClickListener = listener;
    }

    /**
     * One item drawn on its own marker; equal to another for the same item.
     */
    private static final class ItemCluster<T extends ClusterItem> implements Cluster<T> {
        private final T item;

        ItemCluster(T item) {
            this.item = item;
        }

        @Override
        public LatLng getPosition() {
            return item.getPosition();
        }

        @Override
        public Collection<T> getItems() {
            // Each call returns a new mutable list holding only this item.
            return new ArrayList<T>(Collections.singletonList(item));
        }

        @Override
        public int getSize() {
            return 1;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof ItemCluster && ((ItemCluster) other).item.equals(item);
        }

        /**
         * Matches equals, so an ItemCluster works as a key in the HashMap and HashSet above.
         */
        @Override
        public int hashCode() {
            return item.hashCode();
        }
    }
}
