/*
 * Draws traffic camera markers. Every lone camera gets one fixed icon. Each cluster gets a
 * background picked by its marker count, with a tinted number badge stacked on top, and the
 * combined drawable is passed to the base class's iconGenerator.
 */
package com.jalteren.sdk.ui.map.traffic_cameras;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptor;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.jalteren.sdk.ui.map.NumberedClusterRenderer;
import com.jalteren.sdk.ui.maps.R;
import com.jalteren.sdk.ui.util.CompatUtils;

/**
 * Traffic camera renderer class
 */
public class TrafficCameraRenderer extends NumberedClusterRenderer {
    /**
     * @param context     activity's context
     * @param googleMap   map instance
     * @param listeners   set of listeners to bind then to renderer clusters
     */
    public TrafficCameraRenderer(Context context, GoogleMap googleMap, ClusterManager listeners) {
        super(context, googleMap, listeners);
    }

    @Override
    protected final void mutateIconGenerator(Cluster cluster, int numberOfMarkers) {
        final int backgroundResourceHolder;

        // Exactly two markers use the dual background; any other count, such as 3 or 10, uses the
        // triple one.
        switch (numberOfMarkers) {
            case 2:
                backgroundResourceHolder = R.drawable.ic_map_cluster_camera_dual;
                break;
            default:
                backgroundResourceHolder = R.drawable.ic_map_cluster_camera_triple;
                break;
        }

        // LayerDrawable draws index 0 first, so the camera background sits underneath and the
        // tinted number badge at index 1 is drawn over it.
        Drawable[] layers = new Drawable[2];
        layers[1] = CompatUtils.getTintedDrawable(context, R.drawable.ic_map_incident_cluster_number,
                R.color.coalesced_item_text_background);
        layers[0] = CompatUtils.getDrawable(context, backgroundResourceHolder);

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        iconGenerator.a(layerDrawable);
    }

    @Override
    protected final BitmapDescriptor getSingleIcon(ClusterItem item, MarkerOptions markerOptions) {
        // The item is not inspected, so every single camera looks the same.
        return BitmapDescriptorFactory.fromResource(R.drawable.ic_map_cluster_camera_single);
    }
}
