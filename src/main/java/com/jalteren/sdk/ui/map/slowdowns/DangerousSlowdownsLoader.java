/*
 * Fetches the dangerous slowdowns inside the map's current bounding box for the severity fixed at
 * construction. onForceLoad builds the box request and runs it as a network task. The manager then
 * calls back onResult or onError, and each clears the pending cancellable before delivering.
 */
package com.jalteren.sdk.ui.map.slowdowns;

import android.content.Context;

import com.jalteren.sdk.DangerousSlowdownsManager;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.ui.map.AbstractLoader;
import com.jalteren.sdk.ui.util.NetworkTask;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class DangerousSlowdownsLoader extends AbstractLoader<DangerousSlowdown, DangerousSlowdownsManager>
        implements DangerousSlowdownsManager.IDangerousSlowdownsResponseListener {
    /**
     * Class identity hash, constant for the life of the process; the overlay's getLoaderId returns
     * it so the loader manager keeps finding this same loader.
     */
    final static int loaderId = DangerousSlowdownsLoader.class.hashCode();

    private int severity;

    public DangerousSlowdownsLoader(Context context,
                                    DangerousSlowdownsManager dangerousSlowdownsManager,
                                    ExecutorService executorService, int severity) {
        super(context, dangerousSlowdownsManager, executorService);
        this.severity = severity;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        // No request is made for an invalid box or for a severity of zero or less, so an overlay
        // whose severity was restored as 0 loads nothing.
        if (isBoundingBoxValid() && (severity > 0)) {
            final DangerousSlowdownsManager.DangerousSlowdownsBoxOptions boxOptions =
                    new DangerousSlowdownsManager.DangerousSlowdownsBoxOptions(
                            new GeoPoint(boundingBox.maxY, boundingBox.minX),
                            new GeoPoint(boundingBox.minY, boundingBox.maxX)
                    ).setSeverity(severity);

            executeTask(new NetworkTask() {
                @Override
                protected ICancellable runTask() {
                    return manager.getDangerousSlowdownsInBox(boxOptions, DangerousSlowdownsLoader.this);
                }
            });
        }
    }

    @Override
    public void onResult(List<DangerousSlowdown> dangerousSlowdowns) {
        cancellable = null;

        deliverResult(dangerousSlowdowns);
    }

    @Override
    public void onError(com.jalteren.sdk.Error error) {
        new StringBuilder("Unable to load dangerous slowdowns: ").append(error.getErrorMessage());
        cancellable = null;
        // Errors deliver null rather than an empty list, so consumers must treat null as a failed
        // load.
        deliverResult(null);
    }

}
