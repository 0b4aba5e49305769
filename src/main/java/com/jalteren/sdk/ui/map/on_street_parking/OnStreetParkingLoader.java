/*
 * Fetches the parking blocks inside the current map bounding box for the overlay's loader
 * framework. A forced load turns the bounding box into ParkingBoxOptions and runs the request as a
 * NetworkTask on the executor. The ParkingManager then calls onResult or onError on this loader.
 * Each callback clears the pending cancellable and delivers either the block list or null.
 */
package com.jalteren.sdk.ui.map.on_street_parking;

import android.content.Context;

import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.ParkingManager;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.model.ParkingInfo;
import com.jalteren.sdk.ui.map.AbstractAreaLimitedLoader;
import com.jalteren.sdk.ui.util.NetworkTask;

import java.util.concurrent.ExecutorService;

public class OnStreetParkingLoader extends AbstractAreaLimitedLoader<ParkingBlock, ParkingManager>
        implements ParkingManager.IParkingInfoResponseListener {

    /**
     * OnStreetParkingOverlay.getLoaderId returns this value, so the overlay's LoaderManager finds
     * this loader by an id tied to the class.
     */
    static final int loaderId = OnStreetParkingLoader.class.hashCode();

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        // With no valid box, no request is sent and this load delivers no result.
        if (!isBoundingBoxValid()) {
            return;
        }

        // The box's min corner and max corner become the two GeoPoints, each built with the y
        // value first and the x value second.
        final ParkingManager.ParkingBoxOptions boxOptions = new ParkingManager.ParkingBoxOptions(
                new GeoPoint(boundingBox.minY, boundingBox.minX),
                new GeoPoint(boundingBox.maxY, boundingBox.maxX));
        ((ParkingManager.ParkingBoxOptions) boxOptions.setOutputFields(255)).setParkingType(2);
        this.executeTask(new NetworkTask() {
            @Override
            protected ICancellable runTask() {
                // The returned ICancellable is what the callbacks below reset to null once the
                // request has answered.
                return manager.getParkingInfoInBox(boxOptions, OnStreetParkingLoader.this);
            }
        });
    }

    // region Network callbacks

    @Override
    public void onResult(ParkingInfo result) {
        new StringBuilder("Parking info load succeeded: ").append(result.getParkingBlocks().size());
        cancellable = null;
        deliverResult(result.getParkingBlocks());
    }

    @Override
    public void onError(com.jalteren.sdk.Error error) {
        new StringBuilder("Unable to load parking info: ").append(error.getErrorMessage());
        cancellable = null;
        // An error delivers null rather than an empty list, so whoever receives the result must
        // handle null.
        deliverResult(null);
    }

    // endregion

    public OnStreetParkingLoader(Context context, ParkingManager manager, ExecutorService executorService) {
        super(context, manager, executorService);
    }
}
