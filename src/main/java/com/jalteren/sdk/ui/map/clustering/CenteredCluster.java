/*
 * A cluster placed at the plain average of its items' latitudes and longitudes, computed on first
 * request and then cached. Equality and hashing combine that position with the items collection,
 * so they trigger the computation. computeCenter is where subclasses choose another position.
 */
package com.jalteren.sdk.ui.map.clustering;

import com.google.android.m4b.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Collection;

/**
 * A cluster positioned at the mean position of its items.
 */
public class CenteredCluster<T extends ClusterItem> implements Cluster<T> {
    private final Collection<T> items;
    /**
     * Computed once; the constructor keeps the given collection itself, so items changed after the
     * first getPosition call leave this value as it was.
     */
    private LatLng cachedPosition;

    public CenteredCluster(Collection<T> items) {
        this.items = items;
    }

    @Override
    public LatLng getPosition() {
        if (cachedPosition != null) {
            return cachedPosition;
        }
        cachedPosition = computeCenter();
        return cachedPosition;
    }

    @Override
    public Collection<T> getItems() {
        return items;
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "position=" + getPosition() +
                ", size=" + getSize() +
                '}';
    }

    @Override
    public int hashCode() {
        return getPosition().hashCode() + getItems().hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CenteredCluster
                && ((CenteredCluster) other).getPosition().equals(getPosition())
                && ((CenteredCluster) other).getItems().equals(getItems());
    }

    protected LatLng computeCenter() {
        double lat = 0;
        double lng = 0;

        for (T item : items) {
            LatLng position = item.getPosition();
            lat += position.latitude;
            lng += position.longitude;
        }

        // Items at (10, 20) and (20, 40) give (15, 30).
        lat /= items.size();
        lng /= items.size();
        return new LatLng(lat, lng);
    }
}
