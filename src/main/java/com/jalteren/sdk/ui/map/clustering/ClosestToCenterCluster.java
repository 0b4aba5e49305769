/*
 * A cluster placed on whichever of its own items lies nearest to the averaged position, so the
 * marker sits on a real item. Caching, hashing and equality come from CenteredCluster, and equals
 * also requires the other object to be of this type.
 */
package com.jalteren.sdk.ui.map.clustering;

import com.google.android.m4b.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Collection;

/**
 * A cluster positioned at the item closest to the mean position of its items.
 */
public class ClosestToCenterCluster<T extends ClusterItem> extends CenteredCluster<T> {
    public ClosestToCenterCluster(Collection<T> items) {
        super(items);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClosestToCenterCluster && super.equals(o);
    }

    @Override
    protected final LatLng computeCenter() {
        LatLng origin = super.computeCenter();

        LatLng closest = null;
        // Strict less-than keeps the first item found when several share the smallest distance.
        double closestDistance = Double.MAX_VALUE;
        for (T item : getItems()) {
            LatLng position = item.getPosition();
            // Great-circle distance in meters between the average and this item.
            double distance = SphericalUtil.computeDistanceBetween(origin, position);
            if (distance < closestDistance) {
                closest = position;
                closestDistance = distance;
            }
        }
        return closest;
    }
}
