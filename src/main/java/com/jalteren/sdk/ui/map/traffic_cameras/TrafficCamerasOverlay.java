/*
 * Shows traffic cameras on the map. The overlay creates a TrafficCamerasLoader, turns each loaded
 * Camera into a ClusteredCamera and draws it with TrafficCameraRenderer, which gives groups
 * numbered camera icons. Zoom visibility and the refresh interval are read from the camera manager
 * and its configuration. Marker clicks are forwarded to an optional camera listener.
 */
package com.jalteren.sdk.ui.map.traffic_cameras;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterManager;
import com.jalteren.sdk.CameraManager;
import com.jalteren.sdk.model.Camera;
import com.jalteren.sdk.ui.map.AbstractLoader;
import com.jalteren.sdk.ui.map.AbstractOverlay;
import com.jalteren.sdk.ui.map.ClusteredMapItem;
import com.jalteren.sdk.ui.map.ClusteringOverlay;
import com.jalteren.sdk.ui.map.MarkerOverlayFragment;
import com.jalteren.sdk.ui.map.clustering.DefaultClusterRenderer;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class TrafficCamerasOverlay extends ClusteringOverlay {
    //-----------------EVENT
    public interface IOnTrafficCameraClickListener {
        boolean onTrafficCameraClicked(List<Camera> cameras, LatLng latLng);
    }

    /**
     * @param loaderManager           Use getLoaderManager from fragment or activity
     */
    public TrafficCamerasOverlay(MarkerOverlayFragment overlayFragment,
                                 LoaderManager loaderManager,
                                 CameraManager cameraManager,
                                 ExecutorService executor) {
        super(overlayFragment, loaderManager, cameraManager, executor);
    }

    //-------------LOADER


    @Override
    protected final AbstractLoader createLoader(Context context, Object manager, ExecutorService executor) {
        // The cast requires the manager handed in to be a CameraManager, as the one given to this
        // overlay's constructor is.
        return new TrafficCamerasLoader(context, (CameraManager) manager, executor);
    }

    @Override
    public int getLoaderId() {
        // Shared with TrafficCamerasLoader so the loader manager matches this overlay to the same
        // loader each time.
        return TrafficCamerasLoader.loaderId;
    }

    @Override
    public boolean isOverlayVisibleAtZoomLevel(float zoomLevel) {
        // The overlay has no zoom threshold of its own; the manager decides for each zoom level.
        return ((CameraManager) manager).showCameras(zoomLevel);
    }

    @Override
    protected final long getRefreshInterval() {
        return ((CameraManager) manager).getConfiguration().getRefreshListInterval();
    }

    //------------------------Cluster

    /**
     * Configure {@link com.google.maps.android.clustering.Cluster} icons.
     *
     * @return cluster renderer
     */
    @Override
    protected final DefaultClusterRenderer getClusterRenderer(Context context, GoogleMap googleMap, ClusterManager listeners) {
        return new TrafficCameraRenderer(context, googleMap, listeners);
    }

    /**
     * Create clustered item from specified generic model
     */
    @Override
    protected final ClusteredMapItem createClusterItem(Parcelable serverModel) {
        Camera camera = (Camera) serverModel;
        return new ClusteredCamera(camera);
    }

    public void setOnCameraClickListener(final IOnTrafficCameraClickListener listener) {
        // Null removes the click handler; otherwise the listener receives the clicked cameras and
        // the position, and its boolean result is returned.
        this.clusterClickListener = (listener == null) ? null : new ClusterClickHandler(
                new AbstractOverlay.OnMarkerOverlayItemClickListener<Camera>() {
                    @Override
                    public boolean onOverlayItemClick(List<Camera> items, LatLng latLng) {
                        return listener.onTrafficCameraClicked(items, latLng);
                    }
                });
    }

}
