/*
 * Shows dangerous slowdowns as individual map markers. The overlay creates a
 * DangerousSlowdownsLoader with its current severity, turns each loaded model into a
 * DangerousSlowdownsClusteredItem and draws it with DangerousSlowdownsRenderer. The severity
 * filter is saved and restored in a Bundle under a class-scoped key. Zoom visibility and refresh
 * timing come from the manager and its configuration. Marker clicks from the base class are
 * forwarded to an optional slowdown listener.
 */
package com.jalteren.sdk.ui.map.slowdowns;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterManager;
import com.jalteren.sdk.DangerousSlowdownsManager;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.ui.map.AbstractLoader;
import com.jalteren.sdk.ui.map.AbstractOverlay;
import com.jalteren.sdk.ui.map.ClusteredMapItem;
import com.jalteren.sdk.ui.map.ClusteringOverlay;
import com.jalteren.sdk.ui.map.MarkerOverlayFragment;
import com.jalteren.sdk.ui.map.clustering.DefaultClusterRenderer;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class DangerousSlowdownsOverlay extends ClusteringOverlay {
    //---------------STATE

    private static final String severityStateKey = DangerousSlowdownsOverlay.class.getName() + ":severity";
    /**
     * Severity filter handed to each new loader; the loader requests data only while this is above
     * zero.
     */
    private int severity = 31;

    //-----------------EVENT
    public interface IOnDangerousSlowdownClickListener {
        boolean onDangerousSlowdownClicked(List<DangerousSlowdown> slowdowns, LatLng latLng);
    }

    /**
     * @param loaderManager           Use getLoaderManager from fragment or activity
     */
    public DangerousSlowdownsOverlay(MarkerOverlayFragment overlayFragment,
                                     LoaderManager loaderManager,
                                     DangerousSlowdownsManager dangerousSlowdownsManager,
                                     ExecutorService executor) {
        super(overlayFragment, loaderManager, dangerousSlowdownsManager, executor);
    }

    @Override
    public void restoreState(Bundle inState) {
        super.restoreState(inState);
        // Bundle.getInt returns 0 when the key is absent, and the loader skips loading for a
        // severity of 0, so a Bundle without this key restores to no slowdowns being requested.
        severity = inState.getInt(severityStateKey);
    }

    @Override
    public void saveState(Bundle inState) {
        super.saveState(inState);
        inState.putInt(severityStateKey, severity);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Clustering is turned off after the base setup so every slowdown gets its own marker,
        // which matches the renderer supplying no cluster icon.
        super.onMapReady(map);
        // disable clusterization for dangerous slowdowns
        setClusteringEnabled(false);
    }

    //-------------LOADER

    @Override
    protected final AbstractLoader createLoader(Context context, Object manager, ExecutorService executor) {
        // The severity is copied into the loader here, so a later setSeverity call affects loading
        // only once a new loader is created through this method.
        return new DangerousSlowdownsLoader(context,
                (DangerousSlowdownsManager) manager, executor, severity);
    }

    @Override
    public int getLoaderId() {
        return DangerousSlowdownsLoader.loaderId;
    }

    @Override
    public boolean isOverlayVisibleAtZoomLevel(float zoomLevel) {
        return ((DangerousSlowdownsManager) manager).showDangerousSlowdowns(zoomLevel);
    }

    @Override
    protected final long getRefreshInterval() {
        return ((DangerousSlowdownsManager) manager).getConfiguration().getRefreshListInterval();
    }

    //------------------------Cluster

    /**
     * Configure {@link com.google.maps.android.clustering.Cluster} icons.
     *
     * @return cluster renderer
     */
    @Override
    protected final DefaultClusterRenderer getClusterRenderer(Context context, GoogleMap googleMap, ClusterManager listeners) {
        return new DangerousSlowdownsRenderer(context, googleMap, listeners);
    }

    /**
     * Create clustered item from server model position.
     *
     * @return DangerousSlowdownsClusteredItem
     */
    @Override
    protected final ClusteredMapItem createClusterItem(Parcelable serverModel) {
        // The cast assumes every model this overlay receives is a DangerousSlowdown, which is what
        // its loader delivers.
        DangerousSlowdown slowdown = (DangerousSlowdown) serverModel;
        return new DangerousSlowdownsClusteredItem(slowdown);
    }

    public void setOnDangerousSlowdownsClickListener(final IOnDangerousSlowdownClickListener listener) {
        // Passing null clears the click handler; otherwise item clicks from the base class are
        // forwarded with the clicked slowdowns and the position, and the listener's boolean is
        // returned.
        this.clusterClickListener = (listener == null) ? null : new ClusterClickHandler(
                new AbstractOverlay.OnMarkerOverlayItemClickListener<DangerousSlowdown>() {
                    @Override
                    public boolean onOverlayItemClick(List<DangerousSlowdown> items, LatLng latLng) {
                        GeoPoint.fromLocation(LocationSource.getLastLocation(true));
                        return listener.onDangerousSlowdownClicked(items, latLng);
                    }
                });
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }
}
