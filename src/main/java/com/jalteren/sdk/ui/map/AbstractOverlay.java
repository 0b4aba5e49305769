package com.jalteren.sdk.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.google.android.m4b.maps.model.LatLng;
import com.google.maps.android.geometry.Bounds;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.utils.CollectionUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation for map overlay loaders
 *
 * @param <TDataItem> type of items that are being loaded
 * @param <TManager> Request Manager implementation
 */
public abstract class AbstractOverlay<TDataItem, TManager>
        implements LoaderManager.LoaderCallbacks<List<TDataItem>>, MarkerOverlay,
        OverlayFilter.IOnItemSizeRestrictionAvailable, RefreshNotifier.OnRefreshListener {
    private static final Logger logger = LoggerFactory.getLogger(AbstractOverlay.class);
    protected final MarkerOverlayFragment fragment;
    protected final TManager manager;
    protected final Runnable refreshRunnable;
    /**
     * new Handler() binds to the constructing thread's looper. recycle sets this to null.
     */
    public Handler handler;
    public List<TDataItem> items;
    protected boolean enabled = true;
    protected boolean refreshAllowed;
    protected LoaderManager loaderManager;
    protected RefreshNotifier refreshNotifier;
    protected Bounds boundingBox;
    private ExecutorService executor;

    /**
     * Creates new overlay instance
     *
     * @param fragment fragment, hosting this overlay
     * @param loaderManager loader manager, that hosts the overlay loader
     * @param manager request manager, that will be used during overlay data loading
     */
    public AbstractOverlay(final MarkerOverlayFragment fragment, LoaderManager loaderManager,
                           TManager manager, ExecutorService executor) {
        this.fragment = fragment;
        this.loaderManager = loaderManager;
        this.manager = manager;
        this.executor = executor;
        // getRefreshInterval is called from this constructor, so a subclass override runs before
        // the subclass's own fields are initialized and must not depend on them.
        refreshNotifier = new RefreshNotifier(getRefreshInterval(), this);
        handler = new Handler();
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Skipped while the fragment is not added, so a detached fragment triggers no
                // refresh.
                if (fragment.isAdded()) {
                    refreshNotifier.setLastUpdateTime(0L);
                    refreshNotifier.resumeAutoRefresh();
                }
            }
        };
    }

    @Override
    public void resume() {
        refreshNotifier.resumeAutoRefresh();
    }

    @Override
    public void pause() {
        refreshNotifier.pauseAutoRefresh();
    }

    @Override
    public void refresh(boolean force) {
        loadData(force);
    }

    /**
     * Enables or disables the overlay
     *
     * @param enabled new enabled state of the overlay
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final boolean onRefreshData(RefreshNotifier refreshNotifier) {
        // Refreshes driven by the notifier are always forced.
        return loadData(true);
    }

    /**
     * Afterwards handler and refreshNotifier are null, so resume, pause and setRefreshAllowed must
     * not be called on this overlay again.
     */
    @Override
    public void recycle() {
        if (null != loaderManager) {
            loaderManager.destroyLoader(getLoaderId());
        }

        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (null != refreshNotifier) {
            refreshNotifier.pauseAutoRefresh();
            refreshNotifier = null;
        }

        items = null;
    }

    @Override
    public void setRefreshAllowed(boolean allowed) {
        refreshAllowed = allowed;
        if (refreshAllowed) {
            handler.removeCallbacks(refreshRunnable);
            handler.post(refreshRunnable);
        } else {
            // A null token clears everything queued on this handler, including a pending
            // refreshRunnable.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * null means no filtering; subclasses override this to filter items.
     */
    protected CollectionUtils.IPredicate<TDataItem> getFilter() {
        return null;
    }

    /**
     * Triggers loading
     *
     * @param force whether loading should be forced
     * @return {@code true} if data loading is starting, {@code false} otherwise.
     */
    protected abstract boolean loadData(boolean force);

    /**
     * Gets loader for this overlay. Instance of this loader will be reused. By default this method
     * routes loader creation to {@link #createLoader(Context, Object, ExecutorService)}
     */
    @Override
    public Loader<List<TDataItem>> onCreateLoader(int id, Bundle args) {
        // The bounding box is computed only when the loader is created. A reused loader keeps that
        // box until it is recreated.
        AbstractLoader<TDataItem, TManager> loader =
                createLoader(fragment.getContext(), manager, executor);

        boundingBox = fragment.generateRequestBox(2.0f);
        loader.setBoundingBox(boundingBox);

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<TDataItem>> loader, final List<TDataItem> data) {
        // Ensure we are attached to a fragment and we have data before updating the
        // overlay
        if (!fragment.isFragmentInactive() && data != null) {
            this.getClass().getSimpleName();
            Integer.valueOf(data.size());

            CompatUtils.postOnUI(new Runnable() {
                @Override
                public void run() {
                    updateOverlay(data);
                }
            });
        }
    }

    @Override
    public void onLoaderReset(Loader<List<TDataItem>> loader) {
        // nothing to do
    }

    /**
     * Convenience method to get reference to the hosting activity
     *
     * @return activity context
     */
    protected final Context getActivity() {
        return fragment.getActivity();
    }

    protected abstract void updateOverlay(List<TDataItem> data);

    /**
     * Factory method to create loader.
     *
     * @param context context of the loader
     * @return new loader instance.
     */
    protected abstract AbstractLoader<TDataItem, TManager> createLoader(Context context, TManager manager,
                                                                     ExecutorService executor);

    protected abstract int getLoaderId();

    protected abstract long getRefreshInterval();

    /**
     * Method to check if the layer is visible at specified zoom level
     *
     * @param zoom desired zoom level to check
     * @return true if the layer is visible at this zoom level, false otherwise
     */
    protected abstract boolean isOverlayVisibleAtZoomLevel(float zoom);

    public interface OnMarkerOverlayItemClickListener<TDataItem> {
        /**
         * Handles all click events on markers of this overlay.
         *
         * @param position position, where click happened
         * @return {@code true} if event was consumed, {@code false} otherwise
         */
        boolean onOverlayItemClick(List<TDataItem> items, LatLng position);
    }
}
