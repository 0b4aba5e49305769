/*
 * Loads the traffic cameras inside the map's current bounding box and leaves out cameras marked
 * out of service. onForceLoad builds the box options and runs the manager request as a network
 * task. The manager calls back onResult or onError; each clears the pending cancellable and
 * delivers either the list or null on failure.
 */
package com.jalteren.sdk.ui.map.traffic_cameras;

import android.content.Context;

import com.jalteren.sdk.CameraManager;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.model.Camera;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.ui.map.AbstractAreaLimitedLoader;
import com.jalteren.sdk.ui.util.NetworkTask;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class TrafficCamerasLoader extends AbstractAreaLimitedLoader<Camera, CameraManager> implements CameraManager.IGetCamerasResponseListener {
    /**
     * Class identity hash, fixed for the life of the process; the overlay returns it as its loader
     * id.
     */
    final static int loaderId = TrafficCamerasLoader.class.hashCode();

    public TrafficCamerasLoader(Context context, CameraManager cameraManager, ExecutorService executorService) {
        super(context, cameraManager, executorService);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        if (isBoundingBoxValid()) {
            // The first point pairs the box's max Y with its min X and the second pairs its min Y
            // with its max X, giving opposite corners of the box.
            final CameraManager.CamerasInBoxOptions options = new CameraManager.CamerasInBoxOptions(
                    new GeoPoint(boundingBox.maxY, boundingBox.minX),
                    new GeoPoint(boundingBox.minY, boundingBox.maxX));

            options.setOutOfServiceCamerasExcluded(true);

            executeTask(new NetworkTask() {
                @Override
                protected ICancellable runTask() {
                    return manager.getCamerasInBox(options, TrafficCamerasLoader.this);
                }
            });
        }
    }

    @Override
    public void onResult(List<Camera> list) {
        new StringBuilder("Traffic Cameras load succeeded: ").append(list.size());
        cancellable = null;
        deliverResult(list);
    }

    @Override
    public void onError(com.jalteren.sdk.Error error) {
        new StringBuilder("Unable to load Traffic Cameras: ").append(error.getErrorMessage());
        cancellable = null;
        deliverResult(null);
    }

}
