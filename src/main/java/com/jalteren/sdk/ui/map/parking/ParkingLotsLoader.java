/*
 * Loads the parking lots inside the current map bounding box for an overlay. A forced load sends
 * one box request through ParkingManager on the executor as a network task. The manager then calls
 * back onResult or onError; either path clears the stored cancellable and delivers a result, which
 * is the lot list on success and null on error.
 */
package com.jalteren.sdk.ui.map.parking;

import android.content.Context;

import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.ParkingManager;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ParkingInfo;
import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.sdk.ui.map.AbstractAreaLimitedLoader;
import com.jalteren.sdk.ui.util.NetworkTask;

import java.util.concurrent.ExecutorService;

public class ParkingLotsLoader extends AbstractAreaLimitedLoader<ParkingLot, ParkingManager>
        implements ParkingManager.IParkingInfoResponseListener
{
    /**
     * Derived from the class, so every instance and the overlay's getLoaderId report the same id.
     */
    static final int loaderId = ParkingLotsLoader.class.hashCode();


    public ParkingLotsLoader(final Context context, final ParkingManager manager, final ExecutorService executorService)
    {
        super(context, manager, executorService);
    }


    @Override
    protected void onStartLoading()
    {
        super.onStartLoading();
    }


    @Override
    protected void onForceLoad()
    {
        super.onForceLoad();

        // Without a valid box no request is made.
        if (isBoundingBoxValid())
        {
            // The box is passed as two opposite corners: maxY with minX, and minY with maxX.
            final ParkingManager.ParkingBoxOptions options = new ParkingManager.ParkingBoxOptions(
                    new GeoPoint(boundingBox.maxY, boundingBox.minX),
                    new GeoPoint(boundingBox.minY, boundingBox.maxX));
            options.setOutputFields(255);

            executeTask(new NetworkTask()
            {
                @Override
                protected final ICancellable runTask()
                {
                    // This loader is the listener, so the answer comes back through onResult or
                    // onError.
                    return manager.getParkingInfoInBox(options, ParkingLotsLoader.this);
                }
            });
        }
    }


    @Override
	public void onResult(ParkingInfo result)
	{
        cancellable = null;
		deliverResult(result.getParkingLots());
	}


    @Override
	public void onError(com.jalteren.sdk.Error error)
	{
        new StringBuilder("Unable to load parking lots: ").append(error.getErrorMessage());
        cancellable = null;
		deliverResult(null);
	}
}
