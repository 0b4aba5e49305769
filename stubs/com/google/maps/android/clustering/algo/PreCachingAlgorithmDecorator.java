// Stand-in for android-maps-utils' PreCachingAlgorithmDecorator, typed on the m4b map (the served library is
// typed on another maps API): keeps the clusters the wrapped algorithm gave for each whole zoom level until the
// items change.
package com.google.maps.android.clustering.algo;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PreCachingAlgorithmDecorator<T extends ClusterItem> implements Algorithm<T> {
    private final Algorithm<T> algorithm;
    private final Map<Integer, Set<? extends Cluster<T>>> cache = new HashMap<>();

    public PreCachingAlgorithmDecorator(Algorithm<T> algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public void addItems(Collection<T> items) {
        algorithm.addItems(items);
        clearCache();
    }

    @Override
    public void clearItems() {
        algorithm.clearItems();
        clearCache();
    }

    @Override
    public Collection<T> getItems() {
        return algorithm.getItems();
    }

    @Override
    public Set<? extends Cluster<T>> getClusters(double zoom) {
        int level = (int) zoom;
        synchronized (cache) {
            Set<? extends Cluster<T>> clusters = cache.get(level);
            if (clusters == null) {
                clusters = algorithm.getClusters(level);
                cache.put(level, clusters);
            }
            return clusters;
        }
    }

    private void clearCache() {
        synchronized (cache) {
            cache.clear();
        }
    }
}
