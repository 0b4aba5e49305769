package com.jalteren.sdk;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.config.ParkingConfig;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ParkingInfo;
import com.jalteren.sdk.model.response.ParkingInfoResponse;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.sdk.transport.JalterenRequest;
import com.jalteren.sdk.transport.RequestBuilderFactory;
import com.jalteren.sdk.utils.Flags;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.LocaleUtils;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides access to {@link ParkingInfo} data.
 */
public class ParkingManager extends AreaLimitedManager {

    protected static final Logger logger = LoggerFactory.getLogger(ParkingManager.class);

    // the raw value for the allowed area
    static final double areaOfCircleMiles =
            GeoUtils.getAreaOfCircle(25.0);

    // this value as meters squared
    static final double areaOfCircleMeters =
            areaOfCircleMiles * 1.609344 * 1.609344 * 1000 * 1000;

    private final RequestBuilderFactory requestFactory;
    private final ParkingConfig config;

    /**
     * Creates an instance of the ParkingManager with the default dependencies.
     */
    protected ParkingManager() {
        this(new RequestBuilderFactory(), JalterenCore.getConfiguration().getParkingConfig());
    }

    /**
     * Creates an instance of ParkingManager with the specified dependencies.
     *
     * @param requestFactory the factory for creating requests
     */
    private ParkingManager(RequestBuilderFactory requestFactory,
                           ParkingConfig config) {
        this.requestFactory = requestFactory;
        this.config = config;
    }

    /**
     * Gets the parking configuration data for the manager
     *
     * @return The parking configuration data
     */
    public ParkingConfig getConfiguration() {
        return config;
    }

    @Override
    public double getAllowedArea(UserPreferences.Unit units) {

        // A null unit is rejected with code 1003, and the message names the "units" parameter.
        if (units == null) {
            //noinspection ThrowableResultOfMethodCallIgnored,ConstantConditions
            throw JalterenException.parameterRequired("units")
                    .toSubclass(ParkingManagerException.class);
        }

        // Any unit other than MILES gets the meters value. That value is the miles value times
        // 1.609344² × 1000², about 2,589,988 square meters per square mile.
        return units == UserPreferences.Unit.MILES ? areaOfCircleMiles : areaOfCircleMeters;
    }

    /**
     * Handles returning {@link ParkingInfo} responses and converting the error response the SDK
     * expects.
     */
    public interface IParkingInfoResponseListener
        extends IDataResponseListener<ParkingInfo> {}

    /**
     * Options for getting parking information from a specific area.
     */
    public enum SortBy {
        /**
         * No configuration for sorting - default value
         */
        NONE,

        /**
         * Sort by the distance from the specified center
         */
        DISTANCE,

        /**
         * Sort by the price of the parking
         */
        PRICE
    }

    /**
     * Provides the base options to the various methods of retrieving parking data.
     */
    public static abstract class ParkingOptions<T extends ParkingOptions> {

        /**
         * A null locale means UserPreferences.getPreferredLocale() is used when the request is
         * built.
         */
        Locale locale;

        /**
         * The number of parking objects to return. Defaults to -1.
         */
        private Integer count = -1;

        /**
         * The type of parking to retrieve. Defaults to "Parking Lots".
         */
        int parkingType = 1;

        /**
         * The arrival date/time for the parking estimate. Defaults to null.
         */
        Date arrivalDate = null;

        /**
         * The fields to include in the output of a request. Defaults to BASIC.
         */
        int outputFields = 1;

        /**
         * How to sort the parking objects returned in a request. Defaults to NONE.
         */
        SortBy sortBy = SortBy.NONE;

        /**
         * The unit of measurement value used for any distances or speeds. Defaults to the user's
         * default.
         */
        UserPreferences.Unit units = UserPreferences.getSettingUnits();

        ParkingOptions() { }

        public T setOutputFields( int outputFields) {
            // outputFields is a bitmask from 0 to 255. Bit 1 is basic, 2 pricing, 4 geometry, 8
            // dynamic and 16 static. A value of 0 is accepted and sends an empty field list.
            if (outputFields < 0 || outputFields > 255) {
                throw new ParkingManagerException(ParkingManagerException.INVALID_OUTPUT_FIELDS);
            }

            this.outputFields = outputFields;

            // This unchecked cast gives fluent chaining on the subclass. It holds only when T is
            // the subclass itself, as in ParkingBoxOptions.
            return (T) this;
        }


        final Integer getCount() {
            // A negative count, including the default of -1, is reported as null, so no negative
            // count reaches the request.
            return (count != null && count < 0) ? null : count;
        }

        public T setParkingType(int value) {
            // Bit 1 means lots and bit 2 means blocks, and at least one must be set. For example,
            // 4 is rejected, while 5 is accepted and sends only "ParkingLots".
            if (value < 0) {
                throw new ParkingManagerException(ParkingManagerException.INVALID_PARKING_TYPE);
            }

            Flags f = new Flags(value);
            if (f.isOff(1) && f.isOff(2)) {
                throw new ParkingManagerException(ParkingManagerException.INVALID_PARKING_TYPE);
            }

            this.parkingType = value;

            return (T) this;
        }
    }

    /**
     * Provides a set of {@link ParkingOptions} specific to getting parking lots within the
     * specified lat/lon box.
     */
    public final static class ParkingBoxOptions
            extends ParkingOptions<ParkingBoxOptions> {

        GeoPoint corner1;

        GeoPoint corner2;

        /**
         * Initialize a new instance of the {@link ParkingBoxOptions} class.
         *
         * @param c1 the first corner of the box for which to get parking.
         * @param c2 the second corner of the box for which to get parking.
         */
        public ParkingBoxOptions(GeoPoint c1,
                                 GeoPoint c2) {

            // Both corners pass through the validating setters. An invalid first corner throws
            // code 5005 and an invalid second corner throws code 5006.
            setCorner1(c1);
            setCorner2(c2);
        }

        /**
         * Sets the first corner.
         *
         * @param value a {@link GeoPoint} representing the first corner of the box to search
         */
        @SuppressWarnings("UnusedReturnValue")
        public final ParkingBoxOptions setCorner1(GeoPoint value) {
            if (!GeoPoint.isValid(value)) {
                throw new ParkingManagerException(5005);
            }

            corner1 = value;

            return this;
        }

        /**
         * Sets the second corner.
         *
         * @param value a {@link GeoPoint} representing the second corner of the box to search
         */
        @SuppressWarnings("UnusedReturnValue")
        public final ParkingBoxOptions setCorner2(GeoPoint value) {
            if (!GeoPoint.isValid(value)) {
                throw new ParkingManagerException(5006);
            }

            corner2 = value;

            return this;
        }

        @Override
        public final String toString() {
            return getClass().getSimpleName() + " = {" +
                    "arrivalDate: \"" + arrivalDate
                    + "\", outputFields: \"" + outputFields
                    + "\", sortBy: \"" + sortBy
                    + "\", count: \"" + getCount()
                    + "\", units: \"" + units
                    + "\", corner1: \"" + corner1
                    + "\", corner2: \"" + corner2
                    + "\"}";
        }
    }

    /**
     * Gets all parking lots within the specified lat/lon box.
     *
     */
    public ICancellable getParkingInfoInBox(
            final ParkingBoxOptions options,
            final IParkingInfoResponseListener listener) throws JalterenException {

        // Options are checked before the listener, so a call with both null reports the missing
        // options.
        if (options == null) {
            //noinspection ThrowableResultOfMethodCallIgnored,ConstantConditions
            throw JalterenException.optionsRequired().toSubclass(ParkingManagerException.class);
        }

        if (listener == null) {
            //noinspection ThrowableResultOfMethodCallIgnored,ConstantConditions
            throw JalterenException.callbackRequired().toSubclass(ParkingManagerException.class);
        }

        final GeoPoint c1 = options.corner1;
        final GeoPoint c2 = options.corner2;
        final Date aDate = options.arrivalDate;
        final UserPreferences.Unit units = options.units;

        // get the output fields and sort parameter values
        String outputFieldValue;
        final List<String> fields = new ArrayList<>();
        // All eight bits set sends "all". Otherwise names are listed in bit order, for example 5
        // gives "basic,geometry". Bits above 16 alone give an empty string.
        if ((options.outputFields & 0xFF) == 0xFF) {
            outputFieldValue = "all";
        } else {
            if ((options.outputFields & 1) == 1) {
                fields.add("basic");
            }
            if ((options.outputFields & 2) == 2) {
                fields.add("pricing");
            }
            if ((options.outputFields & 4) == 4) {
                fields.add("geometry");
            }
            if ((options.outputFields & 8) == 8) {
                fields.add("dynamic");
            }
            if ((options.outputFields & 16) == 16) {
                fields.add("static");
            }

            outputFieldValue = TextUtils.join(",", fields);
        }

        final String sortValue;
        switch (options.sortBy) {
            case DISTANCE:
                sortValue = "distance";
                break;
            case PRICE:
                sortValue = "price";
                break;
            default:
                sortValue = "none";
                break;
        }

        final Integer count = options.getCount();

        // create the type parameter value
        @SuppressWarnings("ConstantConditions")
        List<String> types = new ArrayList<>();
        // A value of 3 gives "ParkingLots,ParkingBlocks". setParkingType guarantees at least one
        // of these bits is set.
        if ((options.parkingType & 1) == 1) {
            types.add("ParkingLots");
        }
        if ((options.parkingType & 2) == 2) {
            types.add("ParkingBlocks");
        }

        String typeParamValue = types.isEmpty() ? null : TextUtils.join(",", types);

        Locale loc = options.locale != null ? options.locale : UserPreferences.getPreferredLocale();

        JalterenRequest.Builder builder = requestFactory.createBuilder(
                ParkingInfoResponse.class,
                new Response.Listener<ParkingInfoResponse>() {
                    @Override
                    public void onResponse(ParkingInfoResponse response) {
                        listener.onResult(response.getResult());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(new Error(error));
                    }
                })
                .setApiName("ParkingLotsInBox")
                .setEndpoint(DefaultEndpointConfig.getInstance().getMosiV3Url())
                .setRegion(GeoUtils.getCenter(c1, c2))
                .setParameter("startlatitude",  c1.getLatitude())
                .setParameter("startlongitude", c1.getLongitude())
                .setParameter("endlatitude",    c2.getLatitude())
                .setParameter("endlongitude",   c2.getLongitude())
                .setParameter("units", units.ordinal())
                .setParameter("outputfields", outputFieldValue)
                .setParameter("sort", sortValue)
                .setParameter("count", count)
                .setParameter("type", typeParamValue)
                .setParameter("locale", LocaleUtils.getLanguageTag(loc));

        // The arrival time is sent only when one is set, formatted as a UTC string.
        if (aDate != null) {
            builder.setParameter("arrivaltime", JalterenDateUtils.getStringFromDateUtc(aDate, false));
        }

        // box requests use a longer timeout and no retries.
        builder.setTimeout(30000).setRetryCount(0);

        return builder.build().execute();
    }

    /**
     * Indicates whether parking lots should be displayed based on the given zoom level and the
     * display limits in the configuration.
     *
     * @param zoomLevel The zoom level to check
     *
     * @return True if the zoom level is within the display limits
     */
    public final boolean showParkingLots(float zoomLevel) {
        // Both bounds are inclusive, so a zoom level equal to either limit shows parking lots.
        return (zoomLevel >= config.getDisplayMinZoomLevel()
            && zoomLevel <= config.getDisplayMaxZoomLevel());
    }

    /**
     * An exception for handling requests from the ParkingManager.
     */
    public static final class ParkingManagerException extends JalterenException {

        /**
         * Codes 5005 and 5006 are thrown directly by the corner setters and are not named here.
         */
        static final int INVALID_AREA = 5001;

        static final int INVALID_RADIUS = 5002;

        static final int INVALID_PARKING_ID = 5003;

        static final int INVALID_ARRIVAL_DATE = 5000;

        static final int INVALID_OUTPUT_FIELDS = 5004;

        static final int INVALID_PARKING_TYPE = 5007;

        static {
            messages.put(INVALID_AREA, "Center parameter is invalid.");
            messages.put(INVALID_RADIUS, "Radius parameter is invalid.");
            messages.put(INVALID_PARKING_ID, "Parking lot id is invalid.");
            messages.put(INVALID_ARRIVAL_DATE, "Arrival date is invalid.");
            messages.put(INVALID_OUTPUT_FIELDS, "Output fields parameter is invalid.");
            messages.put(INVALID_PARKING_TYPE, "Invalid parking type.");
        }

        ParkingManagerException(int errorCode) {
            super(errorCode);
        }

        ParkingManagerException(String message, int errorCode) {
            super(message, errorCode);
        }
    }
}
