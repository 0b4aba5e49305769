/*
 * Shows the user's favorite locations as clickable markers on a map overlay. The overrides supply
 * what the parent ClusteringOverlay asks for: a FavoriteLoader with its id, a ClusteredFavorite
 * wrapper for each model, a FavoriteClusterRenderer for icons, and a refresh period. The overlay
 * is visible at every zoom level. Once the map is ready, clustering is switched off and clicks are
 * enabled. Cluster clicks reach an optional FavoriteClusterClickListener as the list of favorites
 * involved.
 */
package com.jalteren.trafficlights.ui.map;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;
import com.jalteren.sdk.ui.map.AbstractLoader;
import com.jalteren.sdk.ui.map.AbstractOverlay;
import com.jalteren.sdk.ui.map.ClusteredMapItem;
import com.jalteren.sdk.ui.map.ClusteringOverlay;
import com.jalteren.sdk.ui.map.MarkerOverlayFragment;
import com.jalteren.sdk.ui.map.clustering.DefaultClusterRenderer;
import com.jalteren.trafficlights.favorites.FavoriteLocation;
import com.jalteren.trafficlights.favorites.FavoriteLocationManager;

import java.util.List;
import java.util.concurrent.ExecutorService;

public final class FavoriteClusterOverlay extends ClusteringOverlay {
    /**
     * Receives the favorites of a tapped cluster; its return value becomes the click handler's
     * result.
     */
    public interface FavoriteClusterClickListener {
        boolean onClusterClick(List<FavoriteLocation> clusterItems);
    }

    @Override
    protected ClusteredMapItem createClusterItem(Parcelable model) {
        // Every model must be a FavoriteLocation; any other Parcelable throws ClassCastException
        // here.
        return new ClusteredFavorite((FavoriteLocation) model);
    }

    @Override
    protected AbstractLoader createLoader(Context context, Object manager, ExecutorService threadPool) {
        // manager must be a FavoriteLocationManager, or the cast throws.
        return new FavoriteLoader(context, (FavoriteLocationManager) manager, threadPool);
    }

    public FavoriteClusterOverlay(MarkerOverlayFragment fragment,
                           LoaderManager loaderManager,
                           FavoriteLocationManager cameraLocationManager,
                           ExecutorService threadPool) {
        super(fragment, loaderManager, cameraLocationManager, threadPool);
        // Together with isOverlayVisibleAtZoomLevel returning true, this keeps favorites on screen
        // whatever the zoom.
        setShownOnAllZoomLevels(true);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // Runs after super.onMapReady so these settings are applied on top of the parent's map
        // setup rather than being overwritten by it.
        setClusteringEnabled(false);
        setClickable(true);
    }

    public final void setClusterClickListener(final FavoriteClusterClickListener listener) {
        // A null listener clears the handler. Otherwise the listener is adapted so the click
        // position is dropped and only the tapped favorites are passed on.
        ClusteringOverlay.ClusterClickHandler clusterClickHandler =
                (listener == null) ? null : new ClusteringOverlay.ClusterClickHandler(new AbstractOverlay.OnMarkerOverlayItemClickListener<FavoriteLocation>() {
                    @Override
                    public boolean onOverlayItemClick(List<FavoriteLocation> clusterItems, LatLng position) {
                        return listener.onClusterClick(clusterItems);
                    }
                });
        this.clusterClickListener = clusterClickHandler;
    }

    @Override
    protected boolean isOverlayVisibleAtZoomLevel(float zoom) {
        return true;
    }

    @Override
    protected long getRefreshInterval() {
        // Ties the overlay's refresh period to the manager's expiration setting, so changing one
        // changes both.
        return FavoriteLocationManager.getExpirationMillis();
    }

    @Override
    protected int getLoaderId() {
        // Uses the loader class's own id, so the LoaderManager finds an existing FavoriteLoader
        // instead of starting a second one.
        return FavoriteLoader.loaderId;
    }

    @Override
    protected DefaultClusterRenderer<ClusteredFavorite> getClusterRenderer(Context context, GoogleMap map, ClusterManager listeners) {
        return new FavoriteClusterRenderer(context, map, listeners);
    }
}
