/*
 * Fetches the user's saved locations. getSavedLocations checks its arguments, builds a "locations"
 * request through the RequestBuilderFactory, executes it, and sends either the parsed list or the
 * wrapped Volley error to the listener. The default constructor reads its config from
 * JalterenCore, so JalterenCore.initialize must have run first. LocationsManagerException adds its
 * 6000-range codes to the message table it shares with JalterenException.
 */
package com.jalteren.sdk;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.config.LocationsManagerConfig;
import com.jalteren.sdk.model.SavedLocation;
import com.jalteren.sdk.model.response.GetSavedLocationsResponse;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.sdk.transport.JalterenRequest;
import com.jalteren.sdk.transport.RequestBuilderFactory;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides access to {@link SavedLocation} information.
 */
public class LocationsManager {

    protected static final Logger logger = LoggerFactory.getLogger(LocationsManager.class);

    private final RequestBuilderFactory requestFactory;
    private final LocationsManagerConfig config;

    /**
     * Creates an instance of the LocationsManager with the default dependencies.
     */
    protected LocationsManager() {
        // JalterenCore.getConfiguration() returns null before initialize and after reset, and
        // calling getLocationsManagerConfig() on it then throws a NullPointerException.
        this(new RequestBuilderFactory(), JalterenCore.getConfiguration().getLocationsManagerConfig());
    }

    /**
     * Creates an instance of the LocationsManager with the specified dependencies.
     *
     * @param requestFactory the factory to create request calls
     */
    private LocationsManager(RequestBuilderFactory requestFactory, LocationsManagerConfig config) {
        this.requestFactory = requestFactory;
        this.config = config;
    }

    /**
     * Gets the list of saved locations.
     *
     * @param options   the options to use when getting the saved locations
     * @param listener  the response listener to handle the response from saved locations
     * @return the object making the request. Use this to cancel the request if necessary.
     */
    public ICancellable getSavedLocations(GetLocationsOptions options,
                                          final IGetSavedLocationsResponseListener listener) throws JalterenException {

        // Options must be null, so any GetLocationsOptions, even the empty class instance, is
        // rejected with code 6004.
        if(options != null) {
            throw new LocationsManagerException(LocationsManagerException.VALIDATION_OPTIONS_MUST_BE_NULL);
        }

        // toSubclass rebuilds the callback-required exception as a LocationsManagerException
        // through reflection, keeping message and code 1002. If reflection fails it returns null,
        // and throwing null raises a NullPointerException instead.
        if(listener == null) {
            //noinspection ThrowableResultOfMethodCallIgnored
            throw JalterenException.callbackRequired().toSubclass(LocationsManagerException.class);
        }

        // Passing the response class lets the transport parse the body into
        // GetSavedLocationsResponse. No query parameters are set, so only the API name and
        // endpoint shape the request.
        JalterenRequest.Builder builder = requestFactory.createBuilder(
                GetSavedLocationsResponse.class,
                new Response.Listener<GetSavedLocationsResponse>() {
                    @Override
                    public void onResponse(GetSavedLocationsResponse response) {
                        // The listener receives only the result list, not the response wrapper.
                        listener.onResult(response.getResult());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The Volley error is wrapped in the SDK Error type, so the listener gets
                        // that type rather than the Volley one.
                        listener.onError(new Error(error));
                    }
                })
                .setApiName("locations")
                .setEndpoint(DefaultEndpointConfig.getInstance().getTripsApiAltUrl());

        // execute() returns the ICancellable that the caller uses to cancel the request.
        return builder.build().execute();
    }

    /**
     * Handles returning saved locations and converting the error response the SDK
     * expects.
     */
    public interface IGetSavedLocationsResponseListener extends IDataResponseListener<List<SavedLocation>> {}

    /**
     * Provides options for getting learned locations.
     */
    public final static class GetLearnedLocationsOptions {
        private boolean excludeSavedLocations;
        private boolean includeHiddenLocations;
        /**
         * locale is private and never assigned in this class, so it stays null.
         */
        private java.util.Locale locale;

        /**
         * The defaults exclude saved locations and leave hidden ones out.
         */
        public GetLearnedLocationsOptions() {
            setExcludeSavedLocations(true);
            setIncludeHiddenLocations(false);
        }

        public final void setExcludeSavedLocations(boolean value) { excludeSavedLocations = value; }

        public final void setIncludeHiddenLocations(boolean value) { includeHiddenLocations = value; }

        @Override
        public final String toString() {
            // With the defaults this yields GetLearnedLocationsOptions = {excludeSavedLocations:
            // "true, includeHiddenLocations: "false, locale: "null"}.
            return getClass().getSimpleName() + " = {" +
                    "excludeSavedLocations: \"" + excludeSavedLocations
                    + ", includeHiddenLocations: \"" + includeHiddenLocations
                    + ", locale: \"" + locale
                    + "\"}";
        }
     }

    /**
     * Provides additional options for the getSavedLocations call.
     */
    public final static class GetLocationsOptions { }

    /**
     * An exception for handling requests from the LocationsManager.
     */
    public static final class LocationsManagerException extends JalterenException {
        static final int VALIDATION_LOCATION_ID_INVALID = 6000;

        static final int VALIDATION_LOCATION_IDS_EMPTY = 6001;

        static final int VALIDATION_LOCATION_IDS_INVALID = 6002;

        static final int VALIDATION_LOCATION_INVALID = 6003;

        static final int VALIDATION_OPTIONS_MUST_BE_NULL = 6004;

        static final int VALIDATION_LEARNED_OPTIONS_MUST_BE_NULL = 6005;

        static final int VALIDATION_TOO_MANY_LOCATIONS = 6006;

        static final int VALIDATION_BATCH_MUST_CONTAIN_UPDATES = 6007;

        static {
            // These entries go into the messages table that all JalterenException subclasses
            // share, and put overwrites any existing entry. Codes therefore need their own range:
            // 6000s here, 5000s in ParkingManager.
            messages.put(VALIDATION_LOCATION_ID_INVALID, "Location ID is invalid.");
            messages.put(VALIDATION_LOCATION_IDS_EMPTY, "Locations can not be null or empty.");
            messages.put(VALIDATION_LOCATION_IDS_INVALID, "Duplicate values present in Location IDs.");
            messages.put(VALIDATION_LOCATION_INVALID, "Location is invalid.");
            // The message is built from the class name, giving "GetLocationsOptions must be null."
            messages.put(VALIDATION_OPTIONS_MUST_BE_NULL, GetLocationsOptions.class.getSimpleName() +
                    " must be null.");
            messages.put(VALIDATION_LEARNED_OPTIONS_MUST_BE_NULL, GetLearnedLocationsOptions.
                    class.getSimpleName() + " must be null.");
            messages.put(VALIDATION_TOO_MANY_LOCATIONS, "Number of locations exceeds the limit.");
            messages.put(VALIDATION_BATCH_MUST_CONTAIN_UPDATES, "No updates specified.");
        }

        LocationsManagerException(int errorCode) {
            super(errorCode);
        }

        /**
         * toSubclass looks up this (String, int) constructor by reflection. Without it, toSubclass
         * returns null.
         */
        LocationsManagerException(String message, int errorCode) {
            super(message, errorCode);
        }
    }
}
