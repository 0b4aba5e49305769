/*
 * Loads incidents inside the current map bounding box for the overlay, running the request on the
 * supplied executor. onForceLoad builds request options from the box and the incident type value,
 * then calls either the XD query or the standard query on IncidentsManager. Both paths end in
 * onResult or onError, which clear the stored cancellable and deliver the list, or null on
 * failure, through the loader.
 */
package com.jalteren.sdk.ui.map.incidents;

import android.content.Context;

import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.IncidentsManager;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.XDIncident;
import com.jalteren.sdk.ui.map.AbstractLoader;
import com.jalteren.sdk.ui.util.NetworkTask;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class IncidentsLoader extends AbstractLoader<Incident, IncidentsManager> implements IncidentsManager.IIncidentsResponseListener {

    /**
     * Derived from the class hash, so the overlay and the loader agree on one id for
     * LoaderManager.
     */
    static final int LOADER_ID = IncidentsLoader.class.hashCode();

    /**
     * Passed unchanged to the request options of either query.
     */
    private int incidentType;
    /**
     * Chooses between the XD query and the standard one.
     */
    private boolean useXd;

    public IncidentsLoader(Context context,
                           IncidentsManager incidentsManager,
                           ExecutorService executorService,
                           int incidentType,
                           boolean useXd) {
        super(context, incidentsManager, executorService);
        this.useXd = useXd;
        this.incidentType = incidentType;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
    }

    @Override
    public void onForceLoad() {
        super.onForceLoad();

        // No request is made when the box is invalid, so nothing is delivered for that load.
        if (isBoundingBoxValid()) {
            if (useXd) {
                // Each corner point is built from the box's Y value followed by its X value,
                // giving the minimum and maximum corners.
                final IncidentsManager.XDIncidentOptionsInBox box = new IncidentsManager.XDIncidentOptionsInBox(
                        new GeoPoint(boundingBox.minY, boundingBox.minX),
                        new GeoPoint(boundingBox.maxY, boundingBox.maxX));
                box.setIncidentTypes(incidentType);

                executeTask(new NetworkTask() {
                    @Override
                    protected ICancellable runTask() {
                        return manager.getXDIncidentsInBox(box, new IncidentsManager.IXDIncidentResponseListener() {
                            @Override
                            public void onResult(List<XDIncident> result) {
                                // Collections.unmodifiableList turns the List<XDIncident> into a
                                // List<Incident>, so both query kinds share this loader's onResult
                                // delivery path.
                                IncidentsLoader.this.onResult(Collections.unmodifiableList(result));
                            }

                            @Override
                            public void onError(com.jalteren.sdk.Error error) {
                                IncidentsLoader.this.onError(error);
                            }
                        });
                    }
                });
            }
            else {
                final IncidentsManager.IncidentBoxOptions options = new IncidentsManager.IncidentBoxOptions(
                        new GeoPoint(boundingBox.minY, boundingBox.minX),
                        new GeoPoint(boundingBox.maxY, boundingBox.maxX));
                options.setIncidentType(incidentType);

                executeTask(new NetworkTask() {
                    @Override
                    protected ICancellable runTask() {
                        // The loader itself is the response listener for the standard query.
                        return manager.getIncidentsInBox(options, IncidentsLoader.this);
                    }
                });
            }
        }
    }

    @Override
    public void onResult(List<Incident> result) {
        new StringBuilder("Incidents load succeeded: ").append(result.size());

        // Cleared before delivering, because the finished request has nothing left to cancel.
        cancellable = null;
        deliverResult(result);
    }

    @Override
    public void onError(com.jalteren.sdk.Error error) {
        new StringBuilder("Unable to load incidents: ").append(error.getErrorMessage());

        cancellable = null;
        // A failure delivers null rather than an empty list, so consumers must handle null.
        deliverResult(null);
    }

}
