/*
 * Builds the stacked background drawable for a cluster marker. The cluster's incidents are sorted
 * with ClusteredIncidentComparator. The first one gets a full colored pin, up to two more appear
 * as empty outline icons behind it, and a tinted number badge sits on top. Padding read from
 * dimension resources shifts the back layers sideways so the stack fans out. IncidentsRenderer
 * calls it for each cluster it draws.
 */
package com.jalteren.sdk.ui.map.incidents;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;

import com.google.maps.android.clustering.Cluster;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.ui.maps.R;
import com.jalteren.sdk.ui.util.CompatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncidentsCoalescedIconGenerator {

    private static final Logger LOGGER = LoggerFactory.getLogger(IncidentsCoalescedIconGenerator.class);

    private final Context context;
    /**
     * Horizontal offset, in pixels, for the rearmost layer when three incident layers are shown.
     */
    private final int paddingLast;
    /**
     * Horizontal offset, in pixels, for the layer just behind the front pin.
     */
    private final int paddingFirst;

    public IncidentsCoalescedIconGenerator(Context context) {
        this.context = context;
        paddingFirst = context.getResources().getDimensionPixelSize(R.dimen.coalesced_icon_layer_padding_first);
        paddingLast = context.getResources().getDimensionPixelSize(R.dimen.coalesced_icon_layer_padding_last);
    }

    /**
     * Layers are ordered back to front, so index 0 is drawn first. For a cluster of 5, layers has
     * 4 slots: [3] number badge, [2] pin of the first sorted incident, [1] and [0] outlines of the
     * second and third. For a cluster of 2, layers has 3 slots: [2] badge, [1] pin, [0] one
     * outline.
     */
    public Drawable buildCoalescedIconBackground(Cluster<ClusteredIncident> cluster) {
        // From three items up, the stack is capped at three incident layers; below that, every
        // item gets a layer.
        boolean clusterSummaryAdded = cluster.getSize() >= 3;
        // Sorts the cluster's own item list in place
        ArrayList<ClusteredIncident> incidents = (ArrayList<ClusteredIncident>) cluster.getItems();
        Collections.sort(incidents, new ClusteredIncidentComparator());
        Iterator<ClusteredIncident> iterator = incidents.iterator();

        // The extra slot holds the number badge.
        Drawable[] layers = new Drawable[(clusterSummaryAdded ? 3 : cluster.getSize()) + 1];
        // Add number
        int remaining = layers.length - 1;
        layers[remaining] = CompatUtils.getTintedDrawable(this.context, R.drawable.ic_map_incident_cluster_number, R.color.coalesced_item_text_background);
        remaining--;

        // Add first layer
        ClusteredIncident incident = iterator.next();
        layers[remaining] = ContextCompat.getDrawable(context, getIncidentColoredIcon(incident.getModel()));
        remaining--;

        // Fills the slots downward, so incidents later in sort order sit further back.
        for (int i = remaining; i >= 0; i--) {
            incident = iterator.next();
            layers[i] = ContextCompat.getDrawable(context, getIncidentColoredEmptyIcon(incident.getModel()));
        }

        LayerDrawable iconBackground = new LayerDrawable(layers);
        // A left inset of p with a right inset of -p moves a layer right by p without changing its
        // width; the rearmost layer uses its own padding so the layers fan out.
        if (clusterSummaryAdded) {
            iconBackground.setLayerInset(1, paddingFirst, 0, -paddingFirst, 0);
            iconBackground.setLayerInset(0, paddingLast, 0, -paddingLast, 0);
        }
        else {
            // With fewer than three items, only layer 0 is shifted, using paddingFirst.
            iconBackground.setLayerInset(0, paddingFirst, 0, -paddingFirst, 0);
        }
        return iconBackground;
    }

    /**
     * Chooses the full pin resource for each type; types without a case fall back to the accident
     * outline icon.
     */
    private int getIncidentColoredIcon(Incident incident) {
        int iconResId;

        switch (incident.getType()) {
            case ACCIDENT:
                iconResId = R.drawable.ic_pin_accident;
                break;
            case CONSTRUCTION:
                iconResId = R.drawable.ic_pin_construction;
                break;
            case EVENT:
                iconResId = R.drawable.ic_pin_event;
                break;
            case HAZARD:
                iconResId = R.drawable.ic_pin_hazard;
                break;
            case POLICE:
                iconResId = R.drawable.ic_pin_police;
                break;
            case CONGESTION:
                iconResId = R.drawable.ic_pin_congestion;
                break;
            case ROAD_CLOSURE:
                iconResId = R.drawable.ic_pin_road_closure;
                break;
            case LANE_CLOSURE:
                iconResId = R.drawable.ic_pin_lane_closure;
                break;

            default:
                iconResId = R.drawable.ic_map_incident_cluster_accident_empty;
                break;
        }
        return iconResId;
    }


    /**
     * Chooses the outline icon for each type, and several types share one: CONGESTION uses the
     * hazard outline, EVENT the construction one, and both closure types the accident one.
     */
    private int getIncidentColoredEmptyIcon(Incident incident) {
        int iconResId;

        switch (incident.getType()) {
            case HAZARD:
            case CONGESTION:
                iconResId = R.drawable.ic_map_incident_cluster_hazard_empty;
                break;
            case CONSTRUCTION:
            case EVENT:
                iconResId = R.drawable.ic_map_incident_cluster_construction_empty;
                break;
            case POLICE:
                iconResId = R.drawable.ic_map_incident_cluster_police_empty;
                break;
            case ROAD_CLOSURE:
            case LANE_CLOSURE:
            case ACCIDENT:
                iconResId = R.drawable.ic_map_incident_cluster_accident_empty;
                break;
            default:
                iconResId = R.drawable.ic_map_incident_cluster_accident_empty;
                break;
        }
        return iconResId;
    }
}
