/*
 * Shows a list of data items on a map as clustered markers, using the maps-utils ClusterManager
 * with a swapped-in renderer and clustering algorithm. Camera changes drive the flow:
 * onCameraChange checks whether the current zoom allows display, reruns the overlay filter after a
 * move of more than 15 km, and then either reloads through loadData or redraws with updateOverlay.
 * updateOverlay filters the items, turns them into cluster items through a cache keyed by hash
 * code, and keeps at most maxItems nearest the camera. updateClusters then feeds those inside the
 * request box into the algorithm. onMapReady must run first, since most paths do nothing while the
 * cluster manager is null, and recycle tears that state down again.
 */
package com.jalteren.sdk.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.util.LruCache;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.algo.PreCachingAlgorithmDecorator;
import com.google.maps.android.geometry.Bounds;
import com.jalteren.sdk.ui.map.clustering.DefaultClusterRenderer;
import com.jalteren.sdk.ui.map.clustering.DefaultClusteringAlgorithm;
import com.jalteren.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ClusteringOverlay<TDataItem extends Parcelable, TClusterItem extends ClusteredMapItem<TDataItem>, TManager> extends AbstractOverlay<TDataItem, TManager> {
    /**
     * Combines the cluster and single-item click callbacks so one object can be registered for
     * both.
     */
    public interface ClusterClickListener<T extends ClusterItem> extends ClusterManager.OnClusterClickListener<T>, ClusterManager.OnClusterItemClickListener<T> {
    }

    /**
     * Forwards marker taps to the overlay's item listener as a list of models; when the listener
     * is absent or returns false, the map animates to the tapped position instead.
     */
    public class ClusterClickHandler implements ClusterClickListener<TClusterItem> {
        private OnMarkerOverlayItemClickListener<TDataItem> itemClickListener;

        public ClusterClickHandler(OnMarkerOverlayItemClickListener<TDataItem> itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public boolean onClusterItemClick(TClusterItem item) {
            boolean consumed = false;
            if (itemClickListener != null) {
                ArrayList<TDataItem> markers = new ArrayList<TDataItem>();
                markers.add(item.getModel());
                consumed = itemClickListener.onOverlayItemClick(markers, item.getPosition());
            }
            if (!consumed) {
                fragment.animateToLocation(item.getPosition(), null, null, null);
            }
            // Returning true reports the tap as handled in every case, whether or not the listener
            // consumed it.
            return true;
        }

        @Override
        public boolean onClusterClick(Cluster<TClusterItem> cluster) {
            boolean consumed = false;
            if (itemClickListener != null) {
                ArrayList<TDataItem> markers = new ArrayList<TDataItem>();
                // Every item of the cluster is passed, so tapping a cluster of 5 markers yields a
                // list of 5 models at the cluster's position.
                for (TClusterItem clusterItem : cluster.getItems()) {
                    markers.add(clusterItem.getModel());
                }
                consumed = itemClickListener.onOverlayItemClick(markers, cluster.getPosition());
            }
            if (!consumed) {
                fragment.animateToLocation(cluster.getPosition(), null, null, null);
            }
            return true;
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(ClusteringOverlay.class);
    /**
     * Bundle keys are prefixed with the concrete class name, so different overlay subclasses
     * saving into the same Bundle don't overwrite each other.
     */
    private final String clickableKey = getClass().getSimpleName() + ":clickable";
    private final String lastRequestBoxKey = getClass().getSimpleName() + ":last_requested_box";
    private final String lastUpdateTsKey = getClass().getSimpleName() + ":last_update_ts";
    protected ClusterClickListener<TClusterItem> clusterClickListener;
    private ClusterManager<TClusterItem> clusterManager;
    private DefaultClusterRenderer<TClusterItem> clusterRenderer;
    private boolean clickable = true;
    /**
     * Integer.MIN_VALUE means no limit has been received yet; onCameraChange then runs the filter
     * regardless of distance, and updateOverlay treats any value <= 0 as showing nothing.
     */
    private int maxItems = Integer.MIN_VALUE;
    /**
     * Cluster items are reused by the data item's hashCode, so items with equal hash codes share
     * one cluster item; up to 200 entries are kept.
     */
    private LruCache<Integer, TClusterItem> clusterItemCache = new LruCache<Integer, TClusterItem>(200);
    private boolean shownOnAllZoomLevels;
    private final OverlayFilter overlayFilter = new OverlayFilter(this, null);
    private DefaultClusteringAlgorithm<TClusterItem> clusteringAlgorithm = new DefaultClusteringAlgorithm<TClusterItem>();
    /**
     * Center at which the overlay filter last ran, used to measure the 15 km threshold.
     */
    private LatLng lastFilterCenter;
    private CameraPosition lastCameraPosition;
    /**
     * Cluster items last passed on to displayItems, compared so the callback isn't repeated for an
     * unchanged list.
     */
    private List<TClusterItem> lastItems;

    protected ClusteringOverlay(MarkerOverlayFragment fragment, LoaderManager loaderManager, TManager manager, ExecutorService executor) {
        super(fragment, loaderManager, manager, executor);
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        boolean positionAllowsUpdate;
        if (clusterManager != null) {
            // The cluster manager is told about every camera change first, even when this overlay
            // won't show at the new zoom.
            clusterManager.onCameraChange(position);
            if (shownOnAllZoomLevels || isOverlayVisibleAtZoomLevel(position.zoom)) {
                positionAllowsUpdate = true;
            } else {
                positionAllowsUpdate = false;
            }
            if (positionAllowsUpdate) {
                LatLng newLatLng = position.target;
                boolean significantMove = true;
                if (lastFilterCenter != null) {
                    double distance = SphericalUtil.computeDistanceBetween(lastFilterCenter, newLatLng);
                    // A move counts only when the center is more than 15000 metres from where the
                    // filter last ran; the negated comparison also treats a NaN distance as no
                    // move.
                    if (!(distance > 15000.0d)) {
                        significantMove = false;
                    }
                }
                // Before the first limit arrives the filter always runs; otherwise the stored
                // limit is passed back in, which causes no redraw because
                // itemSizeRestrictionReceived only updates on a different value.
                if (significantMove || maxItems == Integer.MIN_VALUE) {
                    overlayFilter.execute(newLatLng);
                    lastFilterCenter = newLatLng;
                } else {
                    itemSizeRestrictionReceived(maxItems);
                }
            }
            if (enabled && refreshAllowed) {
                if (positionAllowsUpdate) {
                    loadData(false);
                } else {
                    // At a zoom where the overlay is hidden, all markers are removed and the now
                    // empty set is reclustered.
                    clusterManager.clearItems();
                    clusterManager.cluster();
                }
            } else {
                // When loading is disabled or refresh isn't allowed, the items already held are
                // redrawn for the new viewport.
                updateOverlay(items);
            }
            // Kept as the zoom fallback for updateOverlay when the fragment can't report a zoom
            // level.
            lastCameraPosition = position;
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.getClass().getSimpleName();
        MarkerManager markerManager = fragment.getMarkerManager();
        if (clusterManager == null && markerManager != null) {
            // Built only once; later calls see a non-null manager and skip all setup.
            clusterManager = new ClusterManager<TClusterItem>(getActivity(), map, markerManager);
            clusterRenderer = getClusterRenderer(getActivity(), map, clusterManager);
            // replace the manager's renderer with ours and hand over its listeners
            clusterManager.mRenderer.setOnClusterClickListener(null);
            clusterManager.mRenderer.setOnClusterItemClickListener(null);
            clusterManager.c.clear();
            clusterManager.b.clear();
            clusterManager.mRenderer.onRemove();
            clusterManager.mRenderer = clusterRenderer;
            clusterManager.mRenderer.onAdd();
            clusterManager.mRenderer.setOnClusterClickListener(clusterManager.mOnClusterClickListener);
            clusterManager.mRenderer.setOnClusterInfoWindowClickListener(clusterManager.mOnClusterInfoWindowClickListener);
            clusterManager.mRenderer.setOnClusterItemClickListener(clusterManager.mOnClusterItemClickListener);
            clusterManager.mRenderer.setOnClusterItemInfoWindowClickListener(clusterManager.mOnClusterItemInfoWindowClickListener);
            clusterManager.cluster();
            // Reapplies the stored clickable flag, which restoreState may have set before the map
            // existed, so the new renderer gets the matching listeners.
            setClickable(clickable);
            // switch to our clustering algorithm, keeping the items already added
            Algorithm<TClusterItem> algorithm = new PreCachingAlgorithmDecorator<TClusterItem>(clusteringAlgorithm);
            // The algorithm is swapped under the manager's write lock so clustering can't read it
            // mid-change, and items already in the old algorithm are copied into the new one.
            clusterManager.mAlgorithmLock.writeLock().lock();
            try {
                if (clusterManager.mAlgorithm != null) {
                    algorithm.addItems(clusterManager.mAlgorithm.getItems());
                }
                clusterManager.mAlgorithm = new PreCachingAlgorithmDecorator<TClusterItem>(algorithm);
            } finally {
                clusterManager.mAlgorithmLock.writeLock().unlock();
            }
            clusterManager.cluster();
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // Missing keys fall back to Bundle defaults: 0 for the timestamp, true for clickable, and
        // null for the box, which leaves boundingBox untouched.
        refreshNotifier.setLastUpdateTime(savedInstanceState.getLong(lastUpdateTsKey));
        clickable = savedInstanceState.getBoolean(clickableKey, true);
        double[] data = savedInstanceState.getDoubleArray(lastRequestBoxKey);
        if (data != null) {
            // The array order is minX, maxX, minY, maxY, which matches saveState and the Bounds
            // constructor arguments.
            boundingBox = new Bounds(data[0], data[1], data[2], data[3]);
        }
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putLong(lastUpdateTsKey, refreshNotifier.getLastUpdateTime());
        outState.putBoolean(clickableKey, clickable);
        if (boundingBox != null) {
            // The box is saved as a four-element double array rather than as a Bounds object.
            double[] temp = new double[4];
            temp[0] = boundingBox.minX;
            temp[1] = boundingBox.maxX;
            temp[2] = boundingBox.minY;
            temp[3] = boundingBox.maxY;
            outState.putDoubleArray(lastRequestBoxKey, temp);
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        // The cache and cluster state are dropped so the overlay holds no map objects afterwards;
        // markers are cleared and reclustered before the manager is released.
        if (clusterItemCache != null) {
            clusterItemCache.evictAll();
            clusterItemCache = null;
        }
        overlayFilter.recycle();
        if (clusterManager != null) {
            clusterManager.clearItems();
            clusterManager.cluster();
            clusterManager = null;
            clusterRenderer = null;
            clusterClickListener = null;
            clusteringAlgorithm = null;
        }
        lastItems = null;
    }

    public void setShownOnAllZoomLevels(boolean shown) {
        shownOnAllZoomLevels = shown;
    }

    public void setClusteringEnabled(boolean enabled) {
        clusteringAlgorithm.setClusteringEnabled(enabled);
        // clusterManager must already exist, meaning onMapReady has run, before this is called.
        clusterManager.cluster();
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
        if (clusterManager != null) {
            // Both listeners become null when not clickable, so marker taps are ignored;
            // clusterClickListener is supplied by subclasses and may itself be null.
            clusterManager.mOnClusterItemClickListener = this.clickable ? clusterClickListener : null;
            clusterManager.mRenderer.setOnClusterItemClickListener(clusterManager.mOnClusterItemClickListener);
            clusterManager.mOnClusterClickListener = this.clickable ? clusterClickListener : null;
            clusterManager.mRenderer.setOnClusterClickListener(clusterManager.mOnClusterClickListener);
        }
    }

    @Override
    public void updateOverlay(List<TDataItem> items) {
        this.items = items;
        // The box is generated with a factor of 2.0f, against 1.0f in loadData; only items inside
        // this box are placed on the map.
        Bounds requestBox = fragment.generateRequestBox(2.0f);
        if (fragment.isMapReady() && requestBox != null && clusterManager != null) {
            Float zoom = fragment.getCurrentZoomLevel();
            // Falls back to the zoom of the last camera change; with neither known, nothing is
            // redrawn.
            if (zoom == null) {
                if (lastCameraPosition == null) {
                    return;
                }
                zoom = lastCameraPosition.zoom;
            }
            // A hidden zoom, a disabled overlay, no items or a non-positive limit all clear the
            // markers by passing an empty list, instead of returning, so stale clusters disappear.
            if (!(shownOnAllZoomLevels || isOverlayVisibleAtZoomLevel(zoom)) || !enabled) {
                updateClusters(Collections.<TClusterItem>emptyList(), requestBox);
            } else if (this.items == null || this.items.isEmpty() || maxItems <= 0) {
                updateClusters(Collections.<TClusterItem>emptyList(), requestBox);
            } else {
                final LatLng center = fragment.getCameraPosition();
                // Items rejected by getFilter are never turned into cluster items.
                List<TDataItem> filterItems = CollectionUtils.filter(items, getFilter());
                if (filterItems.isEmpty()) {
                    updateClusters(Collections.<TClusterItem>emptyList(), requestBox);
                } else {
                    List<TClusterItem> nItems = new ArrayList<TClusterItem>();
                    for (TDataItem item : filterItems) {
                        TClusterItem clusterItem = clusterItemCache.get(item.hashCode());
                        if (clusterItem == null) {
                            clusterItem = createClusterItem(item);
                            clusterItemCache.put(item.hashCode(), clusterItem);
                        }
                        nItems.add(clusterItem);
                    }
                    // Over the limit, items are sorted by great-circle distance from the camera
                    // center and the nearest are kept; with maxItems 3 and 10 items, the 3 closest
                    // remain.
                    if (maxItems < nItems.size()) {
                        Collections.sort(nItems, new Comparator<TClusterItem>() {
                            @Override
                            public int compare(TClusterItem lhs, TClusterItem rhs) {
                                double lhsDistance = SphericalUtil.computeDistanceBetween(lhs.getPosition(), center);
                                double rhsDistance = SphericalUtil.computeDistanceBetween(rhs.getPosition(), center);
                                return lhsDistance < rhsDistance ? -1 : lhsDistance > rhsDistance ? 1 : 0;
                            }
                        });
                        nItems = nItems.subList(0, maxItems);
                    }
                    updateClusters(nItems, requestBox);
                }
            }
        }
    }

    private void updateClusters(List<TClusterItem> clusterItems, final Bounds bounds) {
        // displayItems runs only when the new list differs by equals from the previous one, which
        // for lists compares the elements in order.
        if (!clusterItems.equals(lastItems)) {
            displayItems(CollectionUtils.map(clusterItems, new CollectionUtils.IFunction<TClusterItem, TDataItem>() {
                @Override
                public TDataItem apply(TClusterItem item) {
                    return item.getModel();
                }
            }));
        }
        lastItems = clusterItems;
        // The algorithm's contents are rebuilt on each call: cleared first, then refilled with
        // only the items inside the bounds.
        clusterManager.clearItems();
        List<TClusterItem> visibleItems = CollectionUtils.filter(clusterItems, new CollectionUtils.IPredicate<TClusterItem>() {
            @Override
            public boolean apply(TClusterItem item) {
                return isItemInVisibleRegion(bounds, item);
            }
        });
        clusterManager.mAlgorithmLock.writeLock().lock();
        try {
            clusterManager.mAlgorithm.addItems(visibleItems);
        } finally {
            clusterManager.mAlgorithmLock.writeLock().unlock();
        }
        // cluster() recomputes and redraws the markers; without it the newly added items would not
        // show.
        clusterManager.cluster();
    }

    /**
     * Hook for subclasses, called with the models of every item kept after filtering and limiting,
     * including those outside the request box; it does nothing here.
     */
    protected void displayItems(List<TDataItem> items) {

    }

    /**
     * Returns null when the event is null or has no cached cluster item, and skips the marker call
     * when the renderer has no marker for that item.
     */
    public TClusterItem bringToFront(TDataItem event) {

        TClusterItem clusterItem = null;

        if (event != null) {
            clusterItem = clusterItemCache.get(event.hashCode());

            if (clusterItem != null) {
                Marker eventMarker = clusterRenderer.getMarker(clusterItem);

                if (eventMarker != null) {
                    eventMarker.b();
                }
            }
        }

        return clusterItem;
    }

    protected boolean isItemInVisibleRegion(Bounds region, TClusterItem item) {
        // Bounds.contains takes x then y, so longitude is passed as x and latitude as y; items
        // without a position are excluded.
        return item.getPosition() != null && region.contains(item.getPosition().longitude, item.getPosition().latitude);
    }

    /**
     * Called only on cache misses in updateOverlay, so a given hash maps to one cluster item until
     * it is evicted.
     */
    protected abstract TClusterItem createClusterItem(TDataItem item);

    protected abstract DefaultClusterRenderer<TClusterItem> getClusterRenderer(Context context, GoogleMap map, ClusterManager<TClusterItem> clusterManager);

    /**
     * Returns true whenever loading is allowed and the overlay shows at the current zoom, even if
     * no loader was restarted; it returns false when the map, fragment, flags or zoom prevent
     * loading.
     */
    @Override
    protected final boolean loadData(boolean force) {
        boolean needToLoad = false;
        if (!fragment.isMapReady() || fragment.generateRequestBox(1.0f) == null) {
            this.getClass().getSimpleName();
        } else if (fragment.isFragmentInactive()) {
            this.getClass().getSimpleName();
        } else if (!refreshAllowed || !enabled) {
            Object[] args = new Object[3];
            args[0] = this.getClass().getSimpleName();
            args[1] = refreshAllowed;
            args[2] = enabled;
        } else {
            Float zoom = fragment.getCurrentZoomLevel();
            if (shownOnAllZoomLevels || (zoom != null && isOverlayVisibleAtZoomLevel(zoom))) {
                this.getClass().getSimpleName();
                // A forced load always restarts the loader; otherwise it reloads only if the last
                // requested box doesn't fully contain the current one, or if no items are held.
                needToLoad = force;
                if (!needToLoad) {
                    // the last requested box no longer covers the current one
                    boolean requestBoxChanged;
                    if (!fragment.isMapReady()) {
                        requestBoxChanged = false;
                    } else {
                        Bounds requestBox = fragment.generateRequestBox(1.0f);
                        requestBoxChanged = boundingBox == null || requestBox == null || !boundingBox.contains(requestBox);
                    }
                    needToLoad = requestBoxChanged || items == null;
                }
                if (needToLoad) {
                    // Destroying first discards any existing loader with this id before a new one
                    // is started.
                    loaderManager.destroyLoader(getLoaderId());
                    loaderManager.restartLoader(getLoaderId(), null, this);
                } else {
                    // While the earlier box still covers the view, the items already held are
                    // simply redrawn.
                    updateOverlay(items);
                }
                needToLoad = true;
            }
        }
        return needToLoad;
    }

    /**
     * Updates the maximum number of items to display.
     *
     * @param maxItems max amount of items can be displayed
     */
    @Override
    public void itemSizeRestrictionReceived(int maxItems) {
        // The limit is stored either way, but only a changed value triggers a redraw.
        boolean shouldUpdate = this.maxItems != maxItems;
        this.maxItems = maxItems;
        if (shouldUpdate) {
            updateOverlay(items);
        }
    }
}
