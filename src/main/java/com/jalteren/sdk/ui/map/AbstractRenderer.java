/*
 * Base cluster renderer that lets subclasses supply icons for single items and for clusters while
 * keeping the parent's rendering steps. Each hook calls super first and then replaces the marker
 * icon. The latest camera position from onCameraChange is kept so subclasses can read zoom and
 * target. An optional listener is told when all clusters are rendered. Helpers clear or remove
 * entries from the inherited marker bookkeeping.
 */
package com.jalteren.sdk.ui.map;

import android.content.Context;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptor;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.jalteren.sdk.ui.map.clustering.DefaultClusterRenderer;

public abstract class AbstractRenderer<TItem extends ClusterItem>
        extends DefaultClusterRenderer<TItem>
        implements GoogleMap.OnCameraChangeListener {
    /**
     * NaN coordinates mean no camera position yet. getCameraTarget returns this until
     * onCameraChange has been called.
     */
    protected final LatLng defaultPosition =
            new LatLng(Double.NaN, Double.NaN);
    protected final Context context;
    protected CameraPosition cameraPosition;
    protected IOnRenderingComplete renderingListener;

    public AbstractRenderer(Context context, GoogleMap map,
                            ClusterManager<TItem> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
    }

    @Override
    protected final void onBeforeClusterItemRendered(TItem item, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);
        markerOptions.icon(getSingleIcon(item, markerOptions));
    }

    @Override
    protected final void onBeforeClusterRendered(Cluster<TItem> cluster, MarkerOptions markerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions);
        // The bucket from the inherited getBucket is passed through, so the subclass can choose an
        // icon per bucket.
        markerOptions.icon(getClusteredIcon(cluster, markerOptions, getBucket(cluster)));
    }

    @Override
    protected final void onAllClustersRendered() {
        super.onAllClustersRendered();

        if (renderingListener != null) {
            renderingListener.onRenderingComplete();
        }
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<TItem> cluster) {
        // Two or more items are drawn as one cluster marker. A cluster of one gets its single-item
        // icon.
        return cluster.getSize() > 1;
    }

    public void setOnRenderingCompleteListener(IOnRenderingComplete listener) {
        renderingListener = listener;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        cameraPosition = position;
    }

    protected final float getZoom() {
        if (cameraPosition != null) {
            return cameraPosition.zoom;
        } else {
            // -1 means no camera position has arrived yet.
            return -1.0f;
        }
    }

    protected final LatLng getCameraTarget() {
        if (cameraPosition != null) {
            return cameraPosition.target;
        } else {
            return defaultPosition;
        }
    }

    /**
     * Only the three bookkeeping collections are cleared. No Marker has remove called on it here.
     */
    protected final void clearClusters() {
        markers.clear();
        markerToCluster.clear();
        clusterToMarker.clear();
    }

    /**
     * Finds the item's marker and its cluster, then drops both directions of the marker–cluster
     * mapping. The marker itself is not removed from the map here.
     */
    protected final void removeClusterItem(TItem item) {
        Marker marker = getMarker(item);
        Cluster<TItem> cluster = markerToCluster.get(marker);
        markers.remove(marker);
        markerToCluster.remove(marker);
        clusterToMarker.remove(cluster);
    }

    protected abstract BitmapDescriptor getSingleIcon(TItem item, MarkerOptions markerOptions);

    /**
     * Gets clustered icon for given bucket.
     * NOTE: This callback is used for style only for clustered items (bucket count > 1)
     *
     * @param cluster      cluster instance
     * @param markerOptions marker options to customize
     * @param bucket       bucket count
     * @return bitmap descriptor to display.
     */
    protected abstract BitmapDescriptor getClusteredIcon(Cluster<TItem> cluster,
                                                      MarkerOptions markerOptions, int bucket);

    /**
     * Callback, that notifies when rendering is complete
     */
    public interface IOnRenderingComplete {
        void onRenderingComplete();
    }
}
