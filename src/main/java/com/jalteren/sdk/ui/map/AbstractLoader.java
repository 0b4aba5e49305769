/*
 * Base for Loaders that fetch a list of items for a map bounding box on a shared ExecutorService
 * and hand results back on the main thread. Subclasses run work through executeTask, which records
 * the task as the current cancellable when it implements ICancellable. onForceLoad cancels that
 * task, and onReset cancels it and drops pending posts. deliverResult caches the last list, so
 * onStartLoading can redeliver it at once. A reload is forced only when content changed or the
 * cache is null or empty.
 */
package com.jalteren.sdk.ui.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.Loader;

import com.google.maps.android.geometry.Bounds;
import com.jalteren.sdk.ICancellable;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractLoader<TItem, TManager> extends Loader<List<TItem>> {
    protected static final Logger logger = LoggerFactory.getLogger(AbstractLoader.class);
    public final TManager manager;
    private final Handler mainHandler;
    private final ExecutorService executor;
    protected Bounds boundingBox;
    protected List<TItem> lastResult;
    protected ICancellable cancellable;

    public AbstractLoader(Context context, TManager manager, ExecutorService executor) {
        super(context);
        this.executor = executor;
        // Bound to the main looper and used when deliverResult is called from another thread.
        mainHandler = new Handler(context.getMainLooper());

        // A null manager throws IllegalStateException, after the superclass and executor are
        // already set.
        if (manager == null) {
            throw new IllegalStateException("Request Manager should not be null");
        }

        this.manager = manager;
        this.getClass().getSimpleName();
    }

    public AbstractLoader setBoundingBox(Bounds boundingBox) {
        this.boundingBox = boundingBox;
        return this;
    }

    /**
     * This can be called from background Loader thread, so we need to handle event on main thread if
     * not already on it
     */
    @Override
    public void deliverResult(final List<TItem> data) {
        // After a reset, results are dropped rather than cached. Before start they are cached but
        // not delivered, and onStartLoading delivers them later.
        if (!isReset()) {
            lastResult = data;

            this.getClass().getSimpleName();
            if (lastResult != null) {
                Integer.valueOf(lastResult.size());
            }

            if (isStarted()) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    super.deliverResult(lastResult);
                } else {
                    // The runnable reads lastResult when it runs, so if a newer result arrives
                    // first, the newer list is the one delivered.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AbstractLoader.super.deliverResult(lastResult);
                        }
                    });
                }
            }
        }
    }

    /**
     * Called on the loader manager thread.
     * Cancels the running request, if the bounding box is valid
     */
    @Override
    protected void onForceLoad() {
        // The previous request is cancelled only when the box is valid. With an invalid box, a
        // running request is left alone.
        if (isBoundingBoxValid() && cancellable != null) {
            cancellable.cancel();
            cancellable = null;
        }
    }

    /**
     * Called on the main thread
     */
    @Override
    protected void onStartLoading() {
        this.getClass().getSimpleName();

        if (lastResult != null) {
            deliverResult(lastResult);
        }

        // An empty cached list counts as missing and forces a reload.
        if (takeContentChanged() || lastResult == null || lastResult.isEmpty()) {
            forceLoad();
        }
    }

    /**
     * Called on the main thread
     */
    @Override
    protected void onStopLoading() {
        this.getClass().getSimpleName();

        cancelLoad();
    }

    /**
     * Called on the main thread
     */
    @Override
    protected void onReset() {
        this.getClass().getSimpleName();

        stopLoading();

        if (cancellable != null) {
            cancellable.cancel();
            cancellable = null;
        }

        // Drops any delivery still posted to the main thread, so none arrives after reset.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Rejects a null box, zero width or height, and outer edges beyond ±180 longitude or ±90
     * latitude. For example, minX 10 with maxX 10 fails.
     */
    protected boolean isBoundingBoxValid() {
                return boundingBox != null && boundingBox.minX != boundingBox.maxX
                && boundingBox.minY != boundingBox.maxY
                && boundingBox.minX >= -180 && boundingBox.maxX <= 180
                && boundingBox.minY >= -90 && boundingBox.maxY <= 90;
    }

    /**
     * Executes the passed task using executor and assigns it to cancellable
     */
    protected final void executeTask(Runnable task) {
        // A task that is not ICancellable leaves the previous cancellable in place.
        if (task instanceof ICancellable) {
            cancellable = (ICancellable) task;
        }

        executor.execute(task);
    }
}
