/*
 * Supplies marker icons for favorites by overriding the two icon hooks of AbstractRenderer. Single
 * items and groups get the same favorite drawable, so a group looks like one favorite.
 */
package com.jalteren.trafficlights.ui.map;

import android.content.Context;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptor;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.jalteren.sdk.ui.map.AbstractRenderer;
import com.jalteren.trafficlights.R;

public final class FavoriteClusterRenderer extends AbstractRenderer {
    @Override
    protected final BitmapDescriptor getSingleIcon(ClusterItem marker, MarkerOptions options) {
        // marker and options are ignored; every single favorite gets the same icon.
        return BitmapDescriptorFactory.fromResource(R.drawable.ic_map_favorite);
    }

    public FavoriteClusterRenderer(Context context, GoogleMap map, ClusterManager listeners) {
        super(context, map, listeners);
    }

    @Override
    protected final BitmapDescriptor getClusteredIcon(Cluster cluster, MarkerOptions options, int totalIncidentsInGroup) {
        // totalIncidentsInGroup is not used, so the icon does not change with group size.
        return BitmapDescriptorFactory.fromResource(R.drawable.ic_map_favorite);
    }
}
