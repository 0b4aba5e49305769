/*
 * Chooses map marker icons for dangerous slowdowns. A single item gets a pin drawable picked by
 * the slowdown's severity, and a cluster gets no icon of its own because the overlay shows each
 * slowdown separately.
 */
package com.jalteren.sdk.ui.map.slowdowns;

import android.content.Context;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptor;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.ui.map.AbstractRenderer;
import com.jalteren.sdk.ui.maps.R;

/**
 * Dangerous slowdowns renderer class
 */
public class DangerousSlowdownsRenderer extends AbstractRenderer {
    /**
     * @param context     activity's context
     * @param googleMap   map instance
     * @param listeners   set of listeners to bind then to renderer clusters
     */
    public DangerousSlowdownsRenderer(Context context, GoogleMap googleMap, ClusterManager listeners) {
        super(context, googleMap, listeners);
    }

    /***
     * No cluster icon is provided for dangerous slowdowns.
     */
    @Override
    protected final BitmapDescriptor getClusteredIcon(Cluster cluster, MarkerOptions markerOptions, int extraParameter) {
        // Returning null supplies no cluster bitmap; the owning overlay turns clustering off, so
        // each slowdown is drawn through getSingleIcon instead.
        return null;
    }

    @Override
    protected final BitmapDescriptor getSingleIcon(ClusterItem item, MarkerOptions markerOptions) {
        // The cast relies on every item coming from the slowdowns overlay, whose createClusterItem
        // builds only DangerousSlowdownsClusteredItem instances.
        DangerousSlowdownsClusteredItem clusteredItem = (DangerousSlowdownsClusteredItem) item;
        final int res;
        switch (clusteredItem.getModel().getSeverity()) {
            // UNKNOWN shares the severity 1 pin, so a slowdown with no known severity looks the
            // same as a severity 1 one; for example, SEVERITY_3 maps to ic_pin_slowdown_sev_3.
            case UNKNOWN:
            case SEVERITY_1:
                res = R.drawable.ic_pin_slowdown_sev_1;
                break;
            case SEVERITY_2:
                res = R.drawable.ic_pin_slowdown_sev_2;
                break;
            case SEVERITY_3:
                res = R.drawable.ic_pin_slowdown_sev_3;
                break;
            case SEVERITY_4:
                res = R.drawable.ic_pin_slowdown_sev_4;
                break;
            case SEVERITY_5:
                res = R.drawable.ic_pin_slowdown_sev_5;
                break;
            default:
                res = Integer.MIN_VALUE;
        }
        return BitmapDescriptorFactory.fromResource(res);
    }
}
