/*
 * Groups map items into clusters for a zoom level. Each item is wrapped once in a QuadItem holding
 * its projected point and kept in two places: a list, which fixes the order items are visited, and
 * a quadtree, which answers the square searches. getClusters walks the list and forms groups,
 * moving an item out of an earlier group when a later centre is nearer. The methods that touch the
 * items or the tree are synchronized, so adding, clearing and clustering do not interleave.
 */
package com.jalteren.sdk.ui.map.clustering;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.geometry.Bounds;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;
import com.google.maps.android.quadtree.PointQuadTree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Groups items that lie within 100 pixels of each other on the map at the given zoom (a 256-pixel world at zoom
 * 0). Each item still ungrouped, in the order added, takes the items in the square around it; an item in reach
 * of several goes to the nearest. With clustering off every item is a cluster of its own. Clusters sit on the
 * item closest to their mean position and hold their items in an ArrayList.
 */
public class DefaultClusteringAlgorithm<T extends ClusterItem> implements Algorithm<T> {
    private static final int MAX_DISTANCE_AT_ZOOM = 100;
    /**
     * Projects onto a world 1 unit wide, so distances are fractions of the world width.
     */
    private static final SphericalMercatorProjection PROJECTION = new SphericalMercatorProjection(1);

    private final List<QuadItem<T>> items = new ArrayList<QuadItem<T>>();
    private final PointQuadTree<QuadItem<T>> quadTree = new PointQuadTree<QuadItem<T>>();
    private boolean clusteringEnabled = true;

    public void setClusteringEnabled(boolean enabled) {
        clusteringEnabled = enabled;
    }

    @Override
    public synchronized void addItems(Collection<T> newItems) {
        // Each item goes into both structures in the same step. Adding the same item twice gives
        // two separate QuadItems, since QuadItem keeps Object identity for equals.
        for (T item : newItems) {
            QuadItem<T> quadItem = new QuadItem<T>(item);
            items.add(quadItem);
            quadTree.add(quadItem);
        }
    }

    @Override
    public synchronized void clearItems() {
        items.clear();
        quadTree.clear();
    }

    @Override
    public synchronized Collection<T> getItems() {
        List<T> result = new ArrayList<T>();
        for (QuadItem<T> quadItem : items) {
            result.add(quadItem.item);
        }
        return result;
    }

    @Override
    public synchronized Set<? extends Cluster<T>> getClusters(double zoom) {
        Set<Cluster<T>> result = new LinkedHashSet<Cluster<T>>();
        if (!clusteringEnabled) {
            for (QuadItem<T> quadItem : items) {
                result.add(new ClosestToCenterCluster<T>(new ArrayList<T>(Collections.singletonList(quadItem.item))));
            }
            return result;
        }

        // The zoom is truncated, and dividing by 256 turns pixels into world units: at zoom 3.7,
        // span is 100 / 8 / 256 ≈ 0.0488 of the world width.
        double span = MAX_DISTANCE_AT_ZOOM / Math.pow(2, (int) zoom) / 256;
        Set<QuadItem<T>> grouped = new HashSet<QuadItem<T>>();
        Map<QuadItem<T>, Double> distanceToGroup = new HashMap<QuadItem<T>, Double>();
        Map<QuadItem<T>, List<T>> groupOf = new HashMap<QuadItem<T>, List<T>>();
        List<List<T>> groups = new ArrayList<List<T>>();
        for (QuadItem<T> candidate : items) {
            if (grouped.contains(candidate)) {
                continue;
            }
            Point point = candidate.getPoint();
            // The square is span wide and centred on the candidate, so it reaches span / 2 along
            // each axis.
            Collection<QuadItem<T>> near = quadTree.search(new Bounds(point.x - span / 2, point.x + span / 2,
                    point.y - span / 2, point.y + span / 2));
            if (near.isEmpty()) {
                // outside the projected world, so not in the tree
                near = Collections.singletonList(candidate);
            }
            List<T> group = new ArrayList<T>();
            for (QuadItem<T> quadItem : near) {
                double dx = quadItem.getPoint().x - point.x;
                double dy = quadItem.getPoint().y - point.y;
                // A squared distance is enough to compare which centre is nearer.
                double distance = dx * dx + dy * dy;
                Double previous = distanceToGroup.get(quadItem);
                if (previous != null) {
                    // An item keeps its earlier group on a tie or when the new centre is farther.
                    if (previous <= distance) {
                        continue;
                    }
                    // Example: A is visited first and takes B; if C is visited later and B is
                    // nearer to C than to A, B leaves A's group here and joins C's.
                    groupOf.get(quadItem).remove(quadItem.item);
                }
                distanceToGroup.put(quadItem, distance);
                groupOf.put(quadItem, group);
                group.add(quadItem.item);
            }
            // Everything found in the search is marked, so no item in this square becomes a
            // candidate itself later.
            grouped.addAll(near);
            groups.add(group);
        }
        for (List<T> group : groups) {
            result.add(new ClosestToCenterCluster<T>(group));
        }
        return result;
    }

    private static final class QuadItem<T extends ClusterItem> implements PointQuadTree.PointQuadTreeItem {
        private final T item;
        private final Point point;

        QuadItem(T item) {
            this.item = item;
            // Projected once, so a change to an item's position after it was added does not reach
            // clustering.
            this.point = PROJECTION.toPoint(item.getPosition());
        }

        @Override
        public Point getPoint() {
            return point;
        }
    }
}
