/*
 * Loads all favorite locations for the favorites overlay. A forced load hands a task to
 * executeTask that fetches manager.getAll() and delivers that list as the loader's result.
 */
package com.jalteren.trafficlights.ui.map;

import android.content.Context;

import com.jalteren.sdk.ui.map.AbstractLoader;
import com.jalteren.trafficlights.favorites.FavoriteLocation;
import com.jalteren.trafficlights.favorites.FavoriteLocationManager;

import java.util.concurrent.ExecutorService;

public class FavoriteLoader extends AbstractLoader<FavoriteLocation, FavoriteLocationManager> {
    /**
     * Derived from the class object's hash code, so it is fixed within one process but may differ
     * between runs.
     */
    static final int loaderId = FavoriteLoader.class.hashCode();

    public FavoriteLoader(Context context, FavoriteLocationManager manager, ExecutorService threadPool) {
        super(context, manager, threadPool);
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();

        executeTask(new Runnable() {
            @Override
            public void run() {
                // Delivers the complete list on each load, not only the favorites that changed.
                deliverResult(manager.getAll());
            }
        });
    }
}
