/*
 * Uploads recorded location traces to the trips API, either as plain compressed trips or as a
 * trace together with learned arrival locations. Each upload method checks its options and
 * listener, then builds one request through the shared RequestBuilderFactory. That request posts
 * the options' payload to the trips endpoint under its own API name and forwards success or
 * failure to the listener. The nested options classes read app, platform, version and install
 * identifiers from the SDK configuration and encode location lists with RouteCodec. The returned
 * ICancellable is the executed request.
 */
package com.jalteren.sdk;

import android.location.Location;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalteren.sdk.autotelligent.terminals.ArrivalPoint;
import com.jalteren.sdk.autotelligent.terminals.TerminalPayload;
import com.jalteren.sdk.authentication.AuthenticationProvider;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.sdk.transport.RequestBuilderFactory;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.RouteCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TripLibraryManager {
    protected static final Logger logger = LoggerFactory.getLogger(TripLibraryManager.class);

    /**
     * Shared by both upload methods; each call creates and executes its own request.
     */
    private final RequestBuilderFactory transport;

    public TripLibraryManager() {
        this(new RequestBuilderFactory());
    }

    private TripLibraryManager(RequestBuilderFactory transport) {
        this.transport = transport;
    }

    /**
     * Registers the message texts once, when the class is first loaded, so the error codes thrown
     * below resolve to readable messages.
     */
    public static final class TripLibraryManagerException extends JalterenException {
        static {
            messages.put(16000, "Trip data is null or empty.");
            messages.put(16001, "Acme SDK has not been initialized yet. Register for ready callback or wait for JalterenCore.isReady().");
        }

        TripLibraryManagerException(int errorCode) {
            super(errorCode);
        }

        TripLibraryManagerException(String message, int errorCode) {
            super(message, errorCode);
        }
    }

    public interface ITripLibraryUploadListener extends IDataResponseListener<JsonRestEntityBase> {
    }

    /**
     * Uploads the trips.
     */
    public ICancellable uploadTrips(final TripLibraryUploadOptions options, final ITripLibraryUploadListener listener) {
        // Both checks throw before any request is built, so a missing argument never reaches the
        // network.
        if (options == null) {
            throw JalterenException.optionsRequired().toSubclass(TripLibraryManagerException.class);
        }

        if (listener == null) {
            throw JalterenException.callbackRequired().toSubclass(TripLibraryManagerException.class);
        }

        // The returned string is discarded; the call serializes the parameters with Gson before
        // the request is created.
        options.toString();

        // Builds a request against the trips API URL under the name rawtrips, with buildParams as
        // the payload; the response and any VolleyError go straight to the listener.
        return transport.createBuilder(JsonRestEntityBase.class,
                new Response.Listener<JsonRestEntityBase>() {
                    @Override
                    public void onResponse(JsonRestEntityBase response) {
                        listener.onResult(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The Volley error is wrapped, so both upload methods report failures with
                        // the same type.
                        listener.onError(new Error(error));
                    }
                })
                .setApiName("rawtrips")
                .setEndpoint(DefaultEndpointConfig.getInstance().getTripsApiUrl())
                .setPayload(options.buildParams())
                .build()
                .execute();
    }

    /**
     * Class that contains all the trip data that is needed to be uploaded
     */
    public static final class TripLibraryUploadOptions {
        private String sdkVersion;
        private String devicePlatform;
        private String installUniqueId;
        /**
         * Holds one encoded string per added trip; each call to addTrip appends one more.
         */
        private List<String> trips;

        public TripLibraryUploadOptions(List<Location> trip) {
            // Reads the process-wide configuration, so creating options before the SDK has an
            // install id ends in error 16001.
            this(JalterenCore.getConfiguration(), trip);
        }

        private TripLibraryUploadOptions(Configuration configuration, List<Location> trip) {
            sdkVersion = configuration.getSdkVersion();
            devicePlatform = configuration.getDevicePlatform();
            installUniqueId = configuration.getInstallUniqueId();
            // Checked before the trip, so an SDK without an install id reports 16001 even when the
            // trip is also empty.
            if (installUniqueId == null) {
                throw new TripLibraryManagerException(16001);
            }
            trips = new ArrayList<>();
            addTrip(trip);
        }

        public void addTrip(List<Location> trip) {
            // A null or empty trip is rejected with 16000 and nothing is appended.
            if (trip == null || trip.size() == 0) {
                throw new TripLibraryManagerException(16000);
            }

            // Each trip is encoded into a single string; for example, adding two trips gives a
            // data list of two strings.
            String rawTrip = new RouteCodec().encode(trip);
            trips.add(rawTrip);
        }

        /**
         * Builds a new map on each call but shares the live trips list, so trips added later
         * appear in later payloads. The type and version values are fixed.
         */
        final Map<String, Object> buildParams() {
            Map<String, Object> map = new HashMap<>();
            map.put("data", trips);
            map.put("platform", devicePlatform);
            map.put("build", sdkVersion);
            map.put("sensorId", installUniqueId);
            map.put("type", "compressed_trip");
            map.put("version", "1.0.0");
            return map;
        }

        @Override
        public String toString() {
            // Serializes the same map that is sent, so the text shows the exact payload fields.
            return "TripLibraryUploadOptions{" +
                    new Gson().toJson(buildParams()) +
                    "}";
        }
    }


    public ICancellable uploadLearnedLocations(final TripLibraryUploadLearnedLocationsOptions options, final ITripLibraryUploadListener listener) {
        if (options == null) {
            throw JalterenException.optionsRequired().toSubclass(TripLibraryManagerException.class);
        }

        if (listener == null) {
            throw JalterenException.callbackRequired().toSubclass(TripLibraryManagerException.class);
        }

        // Forces buildPayload to run and cache the payload before the request is built; the string
        // itself is discarded.
        options.toString();

        // Same flow as uploadTrips, but under the API name rawterminals and with the cached
        // TerminalPayload as the body.
        return transport.createBuilder(JsonRestEntityBase.class,
                new Response.Listener<JsonRestEntityBase>() {
                    @Override
                    public void onResponse(JsonRestEntityBase response) {
                        listener.onResult(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(new Error(error));
                    }
                })
                .setApiName("rawterminals")
                .setEndpoint(DefaultEndpointConfig.getInstance().getTripsApiUrl())
                .setPayload(options.buildPayload())
                .build()
                .execute();
    }

    /**
     * Class that contains learned locations to be uploaded
     */
    public static final class TripLibraryUploadLearnedLocationsOptions {

        private final Configuration configuration;
        private final AuthenticationProvider authenticationProvider;
        private final RouteCodec routeCodec;
        private final List<Location> locations;
        private final List<Location> learnedLocations;
        /**
         * Built on the first buildPayload call and reused afterwards, so later changes to the
         * location lists do not reach it.
         */
        private TerminalPayload payload;

        public TripLibraryUploadLearnedLocationsOptions(List<Location> trace, List<Location> learnedLocationList) {
            // Takes both the configuration and the authenticator from JalterenCore; the user id is
            // read from the authenticator when the payload is built.
            this(JalterenCore.getConfiguration(), JalterenCore.getAuthenticator(), trace, learnedLocationList);
        }

        private TripLibraryUploadLearnedLocationsOptions(Configuration configuration, AuthenticationProvider authenticationProvider, List<Location> trace, List<Location> learnedLocationList) {
            this.configuration = configuration;
            this.authenticationProvider = authenticationProvider;
            locations = trace;
            learnedLocations = learnedLocationList;
            routeCodec = new RouteCodec();
        }

        final TerminalPayload buildPayload() {
            // Example: calling toString and then uploading builds the payload only once, and every
            // later call returns the same object.
            if (payload == null) {
                // The whole trace becomes one encoded string, which is sent below as a one-element
                // list.
                final String trace = routeCodec.encode(locations);

                // Each learned location becomes one ArrivalPoint, in list order.
                final List<ArrivalPoint> arrivalPoints = CollectionUtils.map(learnedLocations, new CollectionUtils.IFunction<Location, ArrivalPoint>() {
                    @Override
                    public ArrivalPoint apply(Location in) {
                        return new ArrivalPoint((Location) in);
                    }
                });

                final String appId = configuration.getAppId();
                final String sdkVersion = configuration.getSdkVersion();
                final String devicePlatform = configuration.getDevicePlatform();
                final String installUniqueId = configuration.getInstallUniqueId();
                // Here sensorId is the authenticated user id, whereas the plain trip upload sends
                // the install id under sensorId.
                final String sensorId = authenticationProvider.getUserId();
                // The format version 1.0.0 is the same one sent by the plain trip upload.
                payload = new TerminalPayload("1.0.0", Collections.singletonList(trace), arrivalPoints, installUniqueId, sensorId, appId, devicePlatform, sdkVersion);
            }

            return payload;
        }

        @Override
        public String toString() {
            return "TripLibraryUploadLearnedLocationsOptions => {" +
                    " payload = " + buildPayload() +
                    " }";
        }
    }
}
