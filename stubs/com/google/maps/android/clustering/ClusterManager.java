// Stand-in for android-maps-utils' ClusterManager, typed on the m4b map (the served library is typed on another
// maps API); the tree also names it com.google.maps.android.a.c_2. It holds the items in its algorithm, groups
// them at the map's zoom when cluster() is called (and when the zoom changes), and hands the clusters to its
// renderer. The tree reaches into its public fields; b and c, the item and cluster marker collections, have no
// readable name in the tree. Until the tree sets an algorithm it has none and shows nothing; its first renderer
// draws plain pins.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.view.ClusterRenderer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener {
    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
        void onClusterInfoWindowClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    /** Markers of single items. */
    public final MarkerManager.Collection b;
    /** Markers of clusters. */
    public final MarkerManager.Collection c;
    public ClusterRenderer<T> mRenderer;
    public Algorithm<T> mAlgorithm;
    public final ReadWriteLock mAlgorithmLock = new ReentrantReadWriteLock();
    public OnClusterClickListener<T> mOnClusterClickListener;
    public OnClusterInfoWindowClickListener<T> mOnClusterInfoWindowClickListener;
    public OnClusterItemClickListener<T> mOnClusterItemClickListener;
    public OnClusterItemInfoWindowClickListener<T> mOnClusterItemInfoWindowClickListener;
    private final GoogleMap map;
    private CameraPosition previousCameraPosition;

    public ClusterManager(Context context, GoogleMap map, MarkerManager markerManager) {
        this.map = map;
        b = markerManager.newCollection();
        c = markerManager.newCollection();
        mRenderer = new PinRenderer();
        mRenderer.onAdd();
    }

    /** Passes the camera on to a renderer that listens for it, and groups again when the zoom changed. */
    @Override
    public void onCameraChange(CameraPosition position) {
        if (mRenderer instanceof GoogleMap.OnCameraChangeListener) {
            ((GoogleMap.OnCameraChangeListener) mRenderer).onCameraChange(position);
        }
        boolean zoomChanged = previousCameraPosition == null || previousCameraPosition.zoom != position.zoom;
        previousCameraPosition = position;
        if (zoomChanged) {
            cluster();
        }
    }

    public void clearItems() {
        mAlgorithmLock.writeLock().lock();
        try {
            if (mAlgorithm != null) {
                mAlgorithm.clearItems();
            }
        } finally {
            mAlgorithmLock.writeLock().unlock();
        }
    }

    /** Groups the items at the map's current zoom and hands the clusters to the renderer. */
    public void cluster() {
        Set<? extends Cluster<T>> clusters;
        mAlgorithmLock.readLock().lock();
        try {
            clusters = mAlgorithm == null ? Collections.<Cluster<T>>emptySet()
                    : mAlgorithm.getClusters(map.getCameraPosition().zoom);
        } finally {
            mAlgorithmLock.readLock().unlock();
        }
        mRenderer.onClustersChanged(clusters);
    }

    /** The first renderer: a plain pin for each item and each cluster of two or more, redrawn on every change. */
    private class PinRenderer implements ClusterRenderer<T> {
        private final Map<Marker, Cluster<T>> shown = new HashMap<>();
        private OnClusterClickListener<T> clusterClickListener;
        private OnClusterItemClickListener<T> itemClickListener;

        @Override
        public void onAdd() {
            b.setOnMarkerClickListener(new GoogleMap.g() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    Cluster<T> cluster = shown.get(marker);
                    return itemClickListener != null && cluster != null
                            && itemClickListener.onClusterItemClick(cluster.getItems().iterator().next());
                }
            });
            c.setOnMarkerClickListener(new GoogleMap.g() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    Cluster<T> cluster = shown.get(marker);
                    return clusterClickListener != null && cluster != null && clusterClickListener.onClusterClick(cluster);
                }
            });
        }

        @Override
        public void onRemove() {
            b.setOnMarkerClickListener(null);
            c.setOnMarkerClickListener(null);
        }

        @Override
        public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
            b.clear();
            c.clear();
            shown.clear();
            for (Cluster<T> cluster : clusters) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition())
                        .icon(BitmapDescriptorFactory.defaultMarker(cluster.getSize() > 1 ? 30f : 0f));
                shown.put((cluster.getSize() > 1 ? c : b).addMarker(options), cluster);
            }
        }

        @Override
        public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
            itemClickListener = listener;
        }

        @Override
        public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        }

        @Override
        public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
            clusterClickListener = listener;
        }

        @Override
        public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener) {
        }
    }
}
