/*
 * Reports the user's location to the server when the user has moved far enough or enough time has
 * passed since the last accepted report. Locations arrive through onLocationChanged, and at most
 * one request is in flight; updates that arrive meanwhile are dropped. A successful send records
 * the location as lastReported, which drives the distance and interval checks of later updates.
 * shutdown cancels any pending request and forgets lastReported.
 */
package com.jalteren.sdk;

import android.location.Location;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.config.UserLocationConfig;
import com.jalteren.sdk.geolocation.LocationUpdateListener;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.model.UserLocationInformation;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.sdk.transport.RequestBuilderFactory;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.TimeVariant;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UserLocationReporter implements Shutdownable, LocationUpdateListener {
    protected static final Logger logger = LoggerFactory.getLogger(UserLocationReporter.class);

    protected RequestBuilderFactory transport;
    protected UserLocationConfig config;
    protected UserLocationInformation lastReported;
    /**
     * Counts consecutive failed sends; reset to zero on success or after giving up.
     */
    protected int failureCount;
    protected ICancellable pendingRequest;

    UserLocationReporter() {
        // The thresholds come from the SDK configuration at construction time and are not
        // reloaded.
        this(new RequestBuilderFactory(), JalterenCore.getConfiguration().getUserLocationConfig());
    }

    private UserLocationReporter(RequestBuilderFactory transport, UserLocationConfig configuration) {
        this.transport = transport;
        this.config = configuration;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (pendingRequest != null) { // do not run if another request is pending
            return;
        }

        boolean isFit = false;
        // A null location is never fit, so nothing is sent.
        if (location != null) { // only send location data if conditions are met
            if (lastReported == null) { // is it the first location we get
                isFit = true;
            } else {
                double minDistance = config.getMinDistanceMeters();
                long minInterval = config.getMinUpdateInterval();
                GeoPoint lastLocation = lastReported.getLocation();
                // A last report missing its point or its date is discarded, and the new location
                // is sent as if it were the first.
                if (lastLocation == null) { // incomplete last report, start over
                    lastReported = null;
                    isFit = true;
                } else if (GeoUtils.computeDistanceBetween(lastLocation, GeoPoint.fromLocation(location)) >= minDistance) { // min distance condition
                    isFit = true;
                } else {
                    Date lastUpdate = lastReported.getUpdateDate();
                    if (lastUpdate == null) { // incomplete last report, start over
                        lastReported = null;
                        isFit = true;
                    } else {
                        // Example: with a 60000 ms interval, a last update at t=100000 and now at
                        // t=170000, 70000 >= 60000, so the location is sent.
                        isFit = TimeVariant.get().getCurrentDate().getTime() - lastUpdate.getTime() >= minInterval; // min interval condition
                    }
                }
            }
        }

        if (isFit) {
            final GeoPoint location1 = GeoPoint.fromLocation(location);
            final Date currDate = TimeVariant.get().getCurrentDate();
            final UserLocationInformation newLocation = new UserLocationInformation(location1, currDate);
            // Set before any callback can run, so an update that arrives while the request is open
            // returns at the first check.
            pendingRequest = transport.createBuilder(JsonRestEntityBase.class,
                    new Response.Listener<JsonRestEntityBase>() {
                        @Override
                        public void onResponse(JsonRestEntityBase response) {

                            // good flow completed
                            lastReported = newLocation;
                            failureCount = 0;
                            pendingRequest = null;
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            pendingRequest = null;

                            // The first and second failures leave lastReported unchanged, so the
                            // next update tries again. On the third failure in a row the location
                            // is treated as reported anyway and the count resets.
                            if (failureCount < 2) { // retry attempt
                                failureCount++;
                            } else {
                                lastReported = newLocation;
                                failureCount = 0;
                            }
                        }
                    })
                    .setApiName(String.format("Users/%s/UserLocation", transport.authProvider.getUserId()))
                    .setEndpoint(DefaultEndpointConfig.getInstance().getUserLocationUrl())
                    .setPayload(newLocation)
                    .build()
                    .execute();
        }
    }

    @Override
    public void shutdown() {
        lastReported = null;

        // Clearing the pending slot together with lastReported means the next update is handled as
        // the first one and sent.
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }
}
