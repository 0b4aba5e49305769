/*
 * Stores point items in a tree of rectangular quads so that a box search can skip whole regions.
 * add drops points outside the root bounds and otherwise routes the item down through the
 * midpoints to a leaf. A leaf that passes the item threshold splits into four children and pushes
 * its items down, so items live only in leaves. search walks every quad that overlaps the box,
 * taking a fully covered leaf's items wholesale and testing points one by one elsewhere.
 */
package com.google.maps.android.quadtree;

import com.google.maps.android.geometry.Bounds;
import com.google.maps.android.geometry.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A quad tree which tracks items with a Point geometry.
 */
public final class PointQuadTree<T extends PointQuadTree.PointQuadTreeItem> {
    /**
     * Items expose the coordinates used for routing; each item's point is read again when its leaf
     * splits and during search.
     */
    public interface PointQuadTreeItem {
        Point getPoint();
    }

    private final int depth;
    private final Bounds bounds;

    /**
     * Null until the first item reaches this leaf, and set back to null when the quad splits, so a
     * non-null list marks a populated leaf.
     */
    private List<T> items;
    /**
     * Null for a leaf; after a split holds four children in the order NW, NE, SW, SE, matching the
     * index constants below.
     */
    private List<PointQuadTree<T>> children = null;

    private PointQuadTree(Bounds bounds, int depth) {
        this.bounds = bounds;
        this.depth = depth;
    }

    /**
     * The public tree covers the unit square from 0 to 1 on both axes at depth 0, so points must
     * already be scaled into that range or add ignores them.
     */
    public PointQuadTree() {
        this(new Bounds(0, 1, 0, 1));
    }

    private PointQuadTree(Bounds bounds) {
        this(bounds, 0);
    }

    private PointQuadTree(double minX, double maxX, double minY, double maxY, int depth) {
        this(new Bounds(minX, maxX, minY, maxY), depth);
    }

    /**
     * Insert an item.
     */
    public final void add(T item) {
        Point point = item.getPoint();
        // The containment test includes the edges, so a point at x 1.0 is stored while one at 1.01
        // is dropped without notice.
        if (bounds.contains(point.x, point.y)) {
            insert(point.x, point.y, item);
        }
    }

    private static final int SUBDIVISION_THRESHOLD = 50;
    /**
     * Caps splitting so that many items at one point cannot split without end; a leaf at depth 40
     * just keeps growing past the threshold.
     */
    private static final int MAX_DEPTH = 40;

    private static final int NW = 0;  // North West quad
    private static final int NE = 1;  // North East quad
    private static final int SW = 2;  // South West quad
    private static final int SE = 3;  // South East quad

    private void insert(double x, double y, T item) {
        // Recursively insert into children, until we reach a tree which is not
        // subdivided.
        PointQuadTree<T> tree = this;
        while (tree.children != null) {
            // Smaller y counts as north, and values equal to a midpoint go to the east or south
            // quad; for example x 0.5 in the root goes to NE or SE.
            if (y < tree.bounds.midY) {
                if (x < tree.bounds.midX) {
                    tree = tree.children.get(NW);
                } else {
                    tree = tree.children.get(NE);
                }
            } else {
                if (x < tree.bounds.midX) {
                    tree = tree.children.get(SW);
                } else {
                    tree = tree.children.get(SE);
                }
            }
        }

        // items not subdivided (this is a leaf bucket)
        if (tree.items == null) {
            tree.items = new ArrayList<>();
        }

        tree.items.add(item);
        // The split fires on the 51st item, since the check is strictly greater than 50.
        if (tree.items.size() > SUBDIVISION_THRESHOLD && tree.depth < MAX_DEPTH) {
            tree.subdivide();
        }
    }

    /**
     * Split this quad.
     */
    private void subdivide() {
        // The order of these four adds must match NW, NE, SW, SE, since insert picks children by
        // those indexes.
        children = new ArrayList<>(4);
        children.add(new PointQuadTree<>(this.bounds.minX, this.bounds.midX, this.bounds.minY, this.bounds.midY, this.depth + 1));
        children.add(new PointQuadTree<>(this.bounds.midX, this.bounds.maxX, this.bounds.minY, this.bounds.midY, this.depth + 1));
        children.add(new PointQuadTree<>(this.bounds.minX, this.bounds.midX, this.bounds.midY, this.bounds.maxY, this.depth + 1));
        children.add(new PointQuadTree<>(this.bounds.midX, this.bounds.maxX, this.bounds.midY, this.bounds.maxY, this.depth + 1));

        List<T> items = this.items;
        // Nulling the list first makes this node a branch, so the reinserts below walk into the
        // new children instead of appending here; a child that receives more than 50 of them
        // splits in turn.
        this.items = null;

        for (T item : items) {
            insert(item.getPoint().x, item.getPoint().y, item);
        }
    }

    /**
     * Removes all points from the quadTree
     */
    public final void clear() {
        // Dropping the children turns the root back into a leaf and its own list is emptied if
        // present, so the bounds stay while every item is forgotten.
        children = null;
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Search for all items within a given bounds.
     */
    public final Collection<T> search(Bounds searchBounds) {
        final List<T> results = new ArrayList<T>();
        searchInto(searchBounds, results);
        return results;
    }

    /**
     * The overlap test uses strict comparisons, so a quad that only shares an edge with the search
     * box is skipped; searching 0 to 0.5 on both axes of a split root takes NW but skips NE, whose
     * minX 0.5 is not below 0.5.
     */
    private void searchInto(Bounds searchBounds, Collection<T> results) {
        // Only descend if the search bounds intersect this quad
        if (searchBounds.minX < this.bounds.maxX && this.bounds.minX < searchBounds.maxX
                && searchBounds.minY < this.bounds.maxY && this.bounds.minY < searchBounds.maxY) {
            if (children != null) {
                for (PointQuadTree<T> quad : children) {
                    quad.searchInto(searchBounds, results);
                }
            } else if (items != null) {
                // A leaf lying wholly inside the search box contributes all its items without
                // checking each point.
                if (searchBounds.contains(this.bounds)) {
                    results.addAll(items);
                } else {
                    for (T item : items) {
                        Point point = item.getPoint();
                        if (searchBounds.contains(point.x, point.y)) {
                            results.add(item);
                        }
                    }
                }
            }
        }
    }
}
