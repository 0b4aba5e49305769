/*
 * Chooses marker icons and anchors for parking lots and decides when lots are drawn as clusters.
 * Clusters render only at or below the configured maximum cluster zoom. Above that zoom each lot
 * gets its own marker, and selected, far and near lots get different icons. Near single lots are
 * remembered in unclusteredItems so they can be removed on cluster changes or removal. Lots in
 * selectedItems take the selected icon before any other choice is made.
 */
package com.jalteren.sdk.ui.map.parking;

import android.content.Context;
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
import com.jalteren.sdk.ui.map.AbstractRenderer;
import com.jalteren.sdk.ui.maps.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ParkingLotsRenderer extends AbstractRenderer
{
    /**
     * Single lots given the full icon above cluster zoom; emptied by resetUnclustered.
     */
    private final Set<ClusteredParking> unclusteredItems =
            Collections.synchronizedSet(new HashSet<ClusteredParking>());
    private final Set<ClusteredParking> selectedItems =
            Collections.synchronizedSet(new HashSet<ClusteredParking>());

    /**
     * Read from the parking manager's configuration at construction; supplies the maximum cluster
     * zoom level.
     */
    private final ParkingConfig config;
    private final boolean useMiniIcon;
    /**
     * Distance in metres for the far-lot check; zero or below disables it.
     */
    private final int maxDistance;
    /**
     * Vertical anchor fractions, computed once per icon in the constructor.
     */
    private final float singleBottomOffset;
    private final float miniBottomOffset;
    private final float selectedBottomOffset;

    private static final int singleIcon = R.drawable.ic_map_cluster_parking_single;
    private static final int miniIcon = R.drawable.ic_map_poi_parking_lot_mini;
    private static final int selectedIcon = R.drawable.ic_map_cluster_parking_single_selected;


    @Override
    protected final BitmapDescriptor getClusteredIcon(Cluster cluster,
            MarkerOptions markerOptions, int size)
    {
        final BitmapDescriptor descriptor;

        // The cluster size is not used: clusters get the mini or single lot icon depending only on
        // the flag.
        if (useMiniIcon)
        {
            markerOptions.anchor(0.5f, miniBottomOffset);
            descriptor = BitmapDescriptorFactory.fromResource(miniIcon);
        }
        else
        {
            markerOptions.anchor(0.5f, singleBottomOffset);
            descriptor = BitmapDescriptorFactory.fromResource(singleIcon);
        }

        return descriptor;
    }


    @Override
    protected final BitmapDescriptor getSingleIcon(final ClusterItem clusterItem, final MarkerOptions markerOptions)
    {
        final BitmapDescriptor descriptor;
        final ClusteredParking clusteredItem = (ClusteredParking)clusterItem;

        // Selection is checked first, so a selected lot keeps its selected icon at any zoom or
        // distance.
        if (selectedItems.contains(clusteredItem))
        {
            markerOptions.anchor(0.5f, selectedBottomOffset);
            descriptor = BitmapDescriptorFactory.fromResource(selectedIcon);
        }
        else
        {
            // Zoom is truncated before comparing: with a maximum of 14, zoom 14.9 still counts as
            // 14 and keeps cluster-level icons.
            if ((int)getZoom() <= config.getMaxClusterZoomLevel())
            {
                if (useMiniIcon)
                {
                    markerOptions.anchor(0.5f, miniBottomOffset);
                    descriptor = BitmapDescriptorFactory.fromResource(miniIcon);
                }
                else
                {
                    markerOptions.anchor(0.5f, singleBottomOffset);
                    descriptor = BitmapDescriptorFactory.fromResource(singleIcon);
                }
            }
            else
            {
                // computeDistanceBetween returns metres; with maxDistance 250, a lot 300 m from
                // the camera target gets the mini icon and is not recorded.
                if (maxDistance > 0 && SphericalUtil.computeDistanceBetween(getCameraTarget(), clusteredItem.getPosition()) > maxDistance)
                {
                    markerOptions.anchor(0.5f, miniBottomOffset);
                    descriptor = BitmapDescriptorFactory.fromResource(miniIcon);
                }
                else
                {
                    unclusteredItems.add(clusteredItem);

                    markerOptions.anchor(0.5f, singleBottomOffset);
                    descriptor = BitmapDescriptorFactory.fromResource(singleIcon);
                }
            }
        }

        return descriptor;
    }


    @Override
    protected final boolean shouldRenderAsCluster(Cluster cluster)
    {
        // A cluster of one lot is drawn as a single marker even at cluster zoom.
        return (int)getZoom() <= config.getMaxClusterZoomLevel() && cluster.getSize() > 1;
    }


    @Override
    public void onRemove()
    {
        resetUnclustered();

        super.onRemove();
    }


    @Override
    public void onClustersChanged(
            final Set clusters)
    {
        // Only with a distance limit: above cluster zoom clusters are cleared, otherwise the
        // remembered single lots are removed, before the superclass handles the change.
        if (maxDistance > 0)
        {
            if ((int)getZoom() > config.getMaxClusterZoomLevel())
            {
                clearClusters();
            }
            else
            {
                resetUnclustered();
            }
        }

        super.onClustersChanged(clusters);
    }


    public ParkingLotsRenderer(Context context, GoogleMap map,
            ClusterManager<ClusteredParking> clusterManager, boolean useMiniIcon,
            final int maxDistance)
    {
        super(context, map, clusterManager);

        config = JalterenCore.getParkingManager().getConfiguration();
        this.useMiniIcon = useMiniIcon;
        this.maxDistance = maxDistance;

        singleBottomOffset = computeAnchorV(context, singleIcon, R.dimen.parking_lot_marker_bottom_offset);
        miniBottomOffset = computeAnchorV(context, miniIcon, R.dimen.parking_lot_marker_mini_bottom_offset);
        selectedBottomOffset = computeAnchorV(context, selectedIcon,
                R.dimen.parking_lot_marker_selected_bottom_offset);
    }


    public void selectItem(final ClusteredParking item)
    {
        selectedItems.add(item);
        // Recorded first so any later getSingleIcon call for this lot picks the selected icon.
        removeClusterItem(item);
    }


    // Vertical anchor that leaves the icon's bottom padding below the marker position
    private static float computeAnchorV(final Context context, final int res, final int dimenRes)
    {
        // A zero padding keeps anchor 1, the bottom edge, and skips decoding.
        int bottomPadding = context.getResources().getDimensionPixelSize(dimenRes);
        float ret = 1f;

        if (bottomPadding != 0)
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Only the bounds are decoded, so no bitmap is allocated; padding 6 px on a 48 px icon
            // gives 1 - 6/48 = 0.875.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), res, opts);
            ret = 1f - ((float)bottomPadding/(float)opts.outHeight);
        }

        return ret;
    }


    private void resetUnclustered()
    {
        for (ClusteredParking item : unclusteredItems)
        {
            removeClusterItem(item);
        }

        // Cleared after the loop so the next pass starts recording afresh.
        unclusteredItems.clear();
    }
}
