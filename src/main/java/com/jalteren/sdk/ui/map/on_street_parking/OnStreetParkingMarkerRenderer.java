/*
 * Draws each on-street parking block as its own marker and picks its icon and anchor from
 * selection state, zoom band and distance to the camera. The cluster renderer calls getSingleIcon
 * for each item, which records it in renderedItems. selectItem and cluster changes send items back
 * through removeClusterItem so their icon can be chosen again. shouldRenderAsCluster returns
 * false, so clusters are never drawn as clusters. The vertical anchors for the four icons are
 * computed once in the constructor from the icon heights and dimension resources.
 */
package com.jalteren.sdk.ui.map.on_street_parking;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptor;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.config.ParkingConfig;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.ui.map.AbstractRenderer;
import com.jalteren.sdk.ui.maps.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class OnStreetParkingMarkerRenderer extends AbstractRenderer {

    /**
     * Drawable ids shared by every renderer; the constructor pairs each one with its own
     * bottom-offset dimension.
     */
    private static final int availableIcon, unavailableIcon, miniIcon, selectedIcon;

    static {
        availableIcon = R.drawable.ic_map_poi_on_street_parking;
        unavailableIcon = R.drawable.ic_map_poi_on_street_parking_unavailable;
        miniIcon = R.drawable.ic_map_poi_on_street_parking_mini;
        selectedIcon = R.drawable.ic_map_poi_on_street_parking_selected;
    }

    private final Set<ClusteredOnStreetParking> renderedItems = Collections.synchronizedSet(new HashSet<ClusteredOnStreetParking>());
    /**
     * Items that take the selected icon; selectItem adds them and this class never removes them.
     */
    private final Set<ClusteredOnStreetParking> selectedItems = Collections.synchronizedSet(new HashSet<ClusteredOnStreetParking>());

    private final boolean miniMode;
    /**
     * Distance in meters; above the cluster zoom, markers farther than this from the camera target
     * turn mini, and a value of zero or less disables the rule.
     */
    private final int miniDistance;
    private final ParkingConfig parkingConfig;
    private final float availableOffset;
    private final float unavailableOffset;
    private final float miniOffset;
    private final float selectedOffset;

    @Override
    protected BitmapDescriptor getSingleIcon(ClusterItem item, MarkerOptions markerOptions) {
        BitmapDescriptor result;
        ClusteredOnStreetParking clusteredItem = (ClusteredOnStreetParking) item;
        renderedItems.add(clusteredItem);
        // Selection overrides every other rule, so a selected block shows the selected icon at any
        // zoom.
        if (selectedItems.contains(clusteredItem)) {
            markerOptions.anchor(0.5f, selectedOffset);
            result = BitmapDescriptorFactory.fromResource(selectedIcon);
        } else {
            ParkingBlock model = clusteredItem.getModel();
            int zoomValue = (int) getZoom();

            // The zoom is truncated before the comparison; with a max cluster zoom of 15, a zoom
            // of 15.7 becomes 15 and takes this branch, where mini mode draws every block small.
            if (zoomValue <= parkingConfig.getMaxClusterZoomLevel()) {
                if (miniMode) {
                    markerOptions.anchor(0.5f, miniOffset);
                    result = BitmapDescriptorFactory.fromResource(miniIcon);
                } else if (OnStreetParkingUtils.hasAvailableParking(model)) {
                    markerOptions.anchor(0.5f, availableOffset);
                    result = BitmapDescriptorFactory.fromResource(availableIcon);
                } else {
                    markerOptions.anchor(0.5f, unavailableOffset);
                    result = BitmapDescriptorFactory.fromResource(unavailableIcon);
                }
            } else {
                // With miniDistance 250, a block 300 m from the camera target gets the mini icon,
                // while one 200 m away shows whether it has available parking.
                if (miniDistance > 0 && SphericalUtil.computeDistanceBetween(getCameraTarget(), clusteredItem.getPosition()) > miniDistance) {
                    markerOptions.anchor(0.5f, miniOffset);
                    result = BitmapDescriptorFactory.fromResource(miniIcon);
                } else {
                    if (OnStreetParkingUtils.hasAvailableParking(model)) {
                        markerOptions.anchor(0.5f, availableOffset);
                        result = BitmapDescriptorFactory.fromResource(availableIcon);
                    } else {
                        markerOptions.anchor(0.5f, unavailableOffset);
                        result = BitmapDescriptorFactory.fromResource(unavailableIcon);
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected BitmapDescriptor getClusteredIcon(Cluster cluster, MarkerOptions markerOptions, int cameraZoom) {
        return BitmapDescriptorFactory.fromResource(miniIcon);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        return false;
    }

    @Override
    public void onRemove() {
        clearRenderedItems();
        super.onRemove();
    }

    @Override
    public void onClustersChanged(Set clusters) {
        // This applies only with a distance limit. Above the cluster zoom the clusters are
        // cleared; at or below it each rendered item is passed to removeClusterItem. Both happen
        // before the base class handles the new clusters.
        if (miniDistance > 0) {
            int zoomLevel = (int) getZoom();
            if (zoomLevel > parkingConfig.getMaxClusterZoomLevel()) {
                clearClusters();
            } else {
                clearRenderedItems();
            }
        }

        super.onClustersChanged(clusters);
    }

    public OnStreetParkingMarkerRenderer(Context context, GoogleMap map,
                                         ClusterManager<ClusteredOnStreetParking> clusterManager,
                                         boolean miniMode, int miniDistance) {
        super(context, map, clusterManager);
        this.miniMode = miniMode;
        this.miniDistance = miniDistance;
        // The configuration comes from the global ParkingManager; its max cluster zoom decides
        // which icon rules apply.
        parkingConfig = JalterenCore.getParkingManager().getConfiguration();

        availableOffset = getBottomOffsetFactor(context, availableIcon, R.dimen.on_street_parking_marker_available_bottom_offset);
        unavailableOffset = getBottomOffsetFactor(context, unavailableIcon, R.dimen.on_street_parking_marker_unavailable_bottom_offset);
        miniOffset = getBottomOffsetFactor(context, miniIcon, R.dimen.on_street_parking_marker_mini_bottom_offset);
        selectedOffset = getBottomOffsetFactor(context, selectedIcon, R.dimen.on_street_parking_marker_selected_bottom_offset);
    }

    public void selectItem(ClusteredOnStreetParking item) {
        selectedItems.add(item);
        // The item is marked before it is removed, so its next getSingleIcon call finds it in
        // selectedItems.
        removeClusterItem(item);
    }

    /**
     * Returns the anchor y as a fraction of icon height, placing the anchor offset pixels above
     * the bottom edge. For example, a 48 px icon with a 12 px offset gives 1 - 12/48 = 0.75, and a
     * zero offset keeps 1.0.
     */
    private static float getBottomOffsetFactor(Context context, int iconResId, int offsetResId) {
        float result = 1.0f;
        int offset = context.getResources().getDimensionPixelSize(offsetResId);
        if (offset != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded, so outHeight is filled without loading the pixels.
            options.inJustDecodeBounds = true;
            Resources resources = context.getResources();
            BitmapFactory.decodeResource(resources, iconResId, options);
            result = 1.0f - ((float) offset) / options.outHeight;
        }
        return result;
    }

    private void clearRenderedItems() {
        for (ClusteredOnStreetParking item : renderedItems) {
            removeClusterItem(item);
        }
        // The set is cleared only after every recorded item has been passed to removeClusterItem.
        renderedItems.clear();
    }
}
