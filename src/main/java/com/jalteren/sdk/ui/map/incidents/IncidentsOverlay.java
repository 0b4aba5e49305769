/*
 * Clustered map overlay for incidents. It creates an IncidentsLoader with the current type value
 * and XD flag, wraps each loaded Incident as a ClusteredIncident, and draws them with
 * IncidentsRenderer. Zoom visibility and the refresh interval come from the IncidentsManager
 * handed to the superclass. The type value is kept across state saves through the Bundle, and
 * marker clicks go to an optional IOnIncidentClickListener after the incidents' distances are
 * updated.
 */
package com.jalteren.sdk.ui.map.incidents;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterManager;
import com.jalteren.sdk.IncidentsManager;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.ui.map.AbstractLoader;
import com.jalteren.sdk.ui.map.AbstractOverlay;
import com.jalteren.sdk.ui.map.ClusteredMapItem;
import com.jalteren.sdk.ui.map.ClusteringOverlay;
import com.jalteren.sdk.ui.map.MarkerOverlayFragment;
import com.jalteren.sdk.ui.map.clustering.DefaultClusterRenderer;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class IncidentsOverlay extends ClusteringOverlay {
    /**
     * Prefixed with the class name to keep the key distinct in a shared Bundle.
     */
    private final static String INCIDENT_TYPE_KEY = IncidentsOverlay.class.getSimpleName() + ":incident_type";

    private final boolean useXd;
    /**
     * Type filter handed to each new loader; the default 65535 has all of its low 16 bits set.
     */
    private int allowedIncidentType = 65535;

    @Override
    protected final AbstractLoader createLoader(Context context, Object manager, ExecutorService executorService) {
        IncidentsManager incidentsManager = (IncidentsManager) manager;
        return new IncidentsLoader(context, incidentsManager, executorService, allowedIncidentType, useXd);
    }

    @Override
    protected final ClusteredMapItem createClusterItem(Parcelable data) {
        Incident incident = (Incident) data;
        return new ClusteredIncident(incident);
    }

    @Override
    protected final DefaultClusterRenderer getClusterRenderer(Context context, GoogleMap googleMap, ClusterManager clusterManager) {
        return new IncidentsRenderer(context, googleMap, clusterManager);
    }

    public IncidentsOverlay(MarkerOverlayFragment markerOverlayFragment,
                            LoaderManager loaderManager,
                            IncidentsManager incidentsManager,
                            ExecutorService executorService,
                            boolean useXd) {
        super(markerOverlayFragment, loaderManager, incidentsManager, executorService);
        this.useXd = useXd;
    }

    @Override
    public int getLoaderId() {
        return IncidentsLoader.LOADER_ID;
    }

    @Override
    public boolean isOverlayVisibleAtZoomLevel(float zoomLevel) {
        // Leaves the zoom threshold decision to the manager.
        return ((IncidentsManager) manager).showIncidents(zoomLevel);
    }

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        // Bundle.getInt returns 0 when the key is absent, which would replace the default 65535.
        allowedIncidentType = savedState.getInt(INCIDENT_TYPE_KEY);
    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
        outState.putInt(INCIDENT_TYPE_KEY, allowedIncidentType);
    }

    @Override
    protected final long getRefreshInterval() {
        return ((IncidentsManager) manager).getConfiguration().getRefreshListInterval();
    }

    /**
     * Does not restart loading; the new value reaches only loaders created later.
     */
    public void setAllowedIncidentType(int allowedIncidentType) {
        this.allowedIncidentType = allowedIncidentType;
    }

    public void setOnIncidentClickListener(final IOnIncidentClickListener listener) {
        // Passing null removes the handler; otherwise the listener is wrapped in a
        // ClusterClickHandler.
        clusterClickListener = listener == null ? null : new ClusteringOverlay.ClusterClickHandler(new AbstractOverlay.OnMarkerOverlayItemClickListener<Incident>() {
            @Override
            public boolean onOverlayItemClick(List<Incident> overlayItems, LatLng latLng) {
                // Each clicked incident's distance is recomputed from the last known user location
                // before the listener sees the list, so distance values such as
                // getDistanceAsDouble reflect where the user is now.
                GeoPoint userLocation = GeoPoint.fromLocation(LocationSource.getLastLocation(true));
                for (Incident incident : overlayItems) {
                    incident.setDistance(userLocation);
                }
                return listener.onIncidentClicked(overlayItems, latLng);
            }
        });
    }

    /**
     * The boolean returned becomes the click handler's own result.
     */
    public interface IOnIncidentClickListener {
        boolean onIncidentClicked(List<Incident> overlayItem, LatLng at);
    }

}
