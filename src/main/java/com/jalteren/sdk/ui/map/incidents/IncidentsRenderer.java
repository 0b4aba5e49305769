/*
 * Cluster renderer for incidents. A single item gets a pin bitmap chosen by its type, while a
 * cluster gets the stacked background from IncidentsCoalescedIconGenerator, which is handed to the
 * inherited iconGenerator. One generator instance is created for each renderer and reused for
 * every cluster.
 */
package com.jalteren.sdk.ui.map.incidents;

import android.content.Context;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptor;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.ui.map.NumberedClusterRenderer;
import com.jalteren.sdk.ui.maps.R;

public class IncidentsRenderer extends NumberedClusterRenderer {

    private final IncidentsCoalescedIconGenerator coalescedIconGenerator;

    public IncidentsRenderer(Context context, GoogleMap map, ClusterManager clusterManager) {
        super(context, map, clusterManager);
        coalescedIconGenerator = new IncidentsCoalescedIconGenerator(context);
    }

    @Override
    protected final void mutateIconGenerator(Cluster cluster, int index) {
        // The raw cluster is passed where a Cluster<ClusteredIncident> is expected, relying on
        // this overlay creating only ClusteredIncident items.
        iconGenerator.a(coalescedIconGenerator.buildCoalescedIconBackground(cluster));
    }

    @Override
    protected final BitmapDescriptor getSingleIcon(ClusterItem clusterItem, MarkerOptions markerOptions) {
        // Every item rendered here is expected to be a ClusteredIncident, as created by
        // IncidentsOverlay.createClusterItem.
        ClusteredIncident cluster = (ClusteredIncident) clusterItem;
        Incident incident = cluster.getModel();
        BitmapDescriptor result = null;

        switch (incident.getType()) {
            case ACCIDENT:
                result = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_accident);
                break;
            case EVENT:
                result = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_event);
                break;
            case HAZARD:
                result = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_hazard);
                break;
            case CONSTRUCTION:
                result = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_construction);
                break;
            case POLICE:
                result = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_police);
                break;
            case CONGESTION:
                result = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_congestion);
                break;
            case ROAD_CLOSURE:
                result = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_road_closure);
                break;
            case LANE_CLOSURE:
                result = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_lane_closure);
                break;
        }
        return result;
    }
}
