package com.jalteren.sdk.ui.map;

import android.content.Context;

import com.jalteren.sdk.AreaLimitedManager;
import com.jalteren.sdk.model.GeoPoint;

import java.util.concurrent.ExecutorService;

/**
 * Abstract loader, that is limited by a certain area size
 */
public abstract class AbstractAreaLimitedLoader<TItem, TManager extends AreaLimitedManager>
        extends AbstractLoader<TItem, TManager> {

    public AbstractAreaLimitedLoader(Context context, TManager manager, ExecutorService executor) {
        super(context, manager, executor);
    }

    /**
     * Performs additional area size restrictions. Return false, if your bounding box exceeds specific size
     */
    @Override
    protected final boolean isBoundingBoxValid() {
        // corners: (max y, min x) and (min y, max x)
        return super.isBoundingBoxValid() && manager.isQueryAreaWithinLimits(
                new GeoPoint(boundingBox.maxY, boundingBox.minX),
                new GeoPoint(boundingBox.minY, boundingBox.maxX)
        );
    }
}
