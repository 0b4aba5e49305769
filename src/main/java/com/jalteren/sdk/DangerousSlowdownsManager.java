/*
 * Fetches dangerous slowdowns inside a map box from the server and hands a severity-filtered list
 * to the caller's listener. Callers build a DangerousSlowdownsBoxOptions, which validates both
 * corners and carries units and a severity bit mask, and pass it with a listener to
 * getDangerousSlowdownsInBox. That method sends the box, a center region and the unit ordinal
 * through a request builder. On success it filters the results with SeverityFilter before calling
 * onResult, and failures reach onError wrapped as an SDK Error. The zoom check reads its bounds
 * from the DangerousSlowdownsConfig taken from the global configuration.
 */
package com.jalteren.sdk;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.config.DangerousSlowdownsConfig;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.response.DangerousSlowdownsResponse;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.sdk.transport.RequestBuilderFactory;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.Flags;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DangerousSlowdownsManager {
    private final static Logger logger = LoggerFactory.getLogger(DangerousSlowdownsManager.class);
    private final RequestBuilderFactory requestFactory;
    private final DangerousSlowdownsConfig configuration;


    /**
     * Reads the config from JalterenCore.getConfiguration(), so core must already hold a
     * configuration when this manager is created.
     */
    DangerousSlowdownsManager(){
        this(new RequestBuilderFactory(), JalterenCore.getConfiguration().getDangerousSlowdownsConfig());
    }

    private DangerousSlowdownsManager(RequestBuilderFactory requestFactory, DangerousSlowdownsConfig configuration) {
        this.requestFactory = requestFactory;
        this.configuration = configuration;
    }

    public DangerousSlowdownsConfig getConfiguration(){
        return configuration;
    }

    /**
     * Both bounds are inclusive: with a range of 10 to 15, zoom 15 returns true and zoom 15.5
     * returns false.
     */
    public boolean showDangerousSlowdowns(float zoomLevel) {
        return zoomLevel >= configuration.getDisplayMinZoomLevel() && zoomLevel <= configuration.getDisplayMaxZoomLevel();
    }

    /**
     * Throws for null options or a null callback before any request is made; the returned handle
     * comes from execute() and lets the caller cancel the request.
     */
    public final ICancellable getDangerousSlowdownsInBox(final DangerousSlowdownsBoxOptions options, final IDangerousSlowdownsResponseListener callback)
    {
        if (options == null)
        {
            throw JalterenException.optionsRequired().toSubclass(DangerousSlowdownsManagerException.class);
        }
        if (callback == null)
        {
            throw JalterenException.callbackRequired().toSubclass(DangerousSlowdownsManagerException.class);
        }
        // Corners and units are copied now, but severityFlags is read from options only when the
        // response arrives, so a setSeverity call made after this method still changes the filter.
        final GeoPoint corner1 = options.corner1;
        final GeoPoint corner2 = options.corner2;
        final UserPreferences.Unit units = options.unit;

        Response.Listener<DangerousSlowdownsResponse> responseListener = new Response.Listener<DangerousSlowdownsResponse>() {
            @Override
            public void onResponse(DangerousSlowdownsResponse response) {

                List<DangerousSlowdown> result = response.getResultAsList();

                List<DangerousSlowdown> filteredResult = CollectionUtils.filter(result, new SeverityFilter(options.severityFlags));
                callback.onResult(filteredResult);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.onError(new Error(error));
            }
        };

        // The box parameter is corner1's query text, a comma, then corner2's. The region is the
        // center from GeoUtils.getCenter, and units are sent as the enum ordinal, so reordering
        // UserPreferences.Unit changes the value sent.
        String box = String.format(Locale.US,"%1$s,%2$s", corner1.toQueryParam(), corner2.toQueryParam());
        return requestFactory.createBuilder(DangerousSlowdownsResponse.class, responseListener, errorListener)
                .setEndpoint(DefaultEndpointConfig.getInstance().getDangerousSlowdownsUrl())
                .setRegion(GeoUtils.getCenter(corner1, corner2))
                .setParameter("box", box)
                .setParameter("units", units.ordinal())
                .build().execute();
    }

    /**
     * Shared option state for requests; T is the concrete options type, so setSeverity can return
     * it for chaining. The unit default is read from UserPreferences each time an options object
     * is created.
     */
    abstract static class OptionsBase<T>{
        UserPreferences.Unit unit = UserPreferences.getSettingUnits();
        /**
         * 62 >> 1 is 31, binary 11111, so all five severity bits are on and nothing is filtered
         * out by default.
         */
        Flags severityFlags = new Flags(62 >> 1);

        protected OptionsBase(){}

        /**
         * Accepts 1 to 31, the values that fit in five bits with at least one bit set. For
         * example, 5 (binary 00101) keeps only severities 1 and 3. The unchecked cast is what
         * returns the subclass type.
         */
        public T setSeverity(int code)  {

            if (code <= 0 || code > 31)
            {
                throw new DangerousSlowdownsManagerException(DangerousSlowdownsManagerException.INVALID_SEVERITY);
            }

            severityFlags = new Flags(code);
            return (T) this;
        }
    }

    /**
     * Maps SEVERITY_1 through SEVERITY_5 to bits 0 through 4 of the mask; any other severity value
     * passes, so unknown severities are never dropped.
     */
    private final class SeverityFilter implements CollectionUtils.IPredicate<DangerousSlowdown>
    {
        private final Flags flags;
        protected SeverityFilter(Flags flags)
        {
            this.flags = flags;
        }

        @Override
        public final boolean apply(DangerousSlowdown value)
        {
            switch (((DangerousSlowdown) value).getSeverity())
            {

                case SEVERITY_1:
                    return flags.isOn(1 << 0);
                case SEVERITY_2:
                    return flags.isOn(1 << 1);
                case SEVERITY_3:
                    return flags.isOn(1 << 2);
                case SEVERITY_4:
                    return flags.isOn(1 << 3);
                case SEVERITY_5:
                    return flags.isOn(1 << 4);
                default:
                    return true;
            }
        }
    }

    public static final class DangerousSlowdownsBoxOptions extends OptionsBase<DangerousSlowdownsBoxOptions>
    {
        GeoPoint corner1;
        GeoPoint corner2;

        public DangerousSlowdownsBoxOptions(GeoPoint topLeft, GeoPoint bottomRight) {
            this(topLeft, bottomRight, UserPreferences.getSettingUnits());
        }

        /**
         * The corners go through their setters, so an invalid corner throws here; a null units
         * argument keeps the default read from UserPreferences.
         */
        public DangerousSlowdownsBoxOptions(GeoPoint topLeft, GeoPoint bottomRight, UserPreferences.Unit units)
        {
            setCorner1(topLeft);
            setCorner2(bottomRight);
            if (units != null)
            {
                this.unit = units;
            }
        }

        public final DangerousSlowdownsBoxOptions setCorner1(GeoPoint corner1)
        {
            if (!GeoPoint.isValid(corner1))
            {
                throw new DangerousSlowdownsManagerException(DangerousSlowdownsManagerException.INVALID_CORNER1);
            }
            this.corner1 = corner1;
            return this;
        }

        public final DangerousSlowdownsBoxOptions setCorner2(GeoPoint corner2)
        {
            if (!GeoPoint.isValid(corner2))
            {
                throw new DangerousSlowdownsManagerException(DangerousSlowdownsManagerException.INVALID_CORNER2);
            }
            this.corner2 = corner2;
            return this;
        }

        public final String toString()
        {
            String name = getClass().getSimpleName();
            return name + " = {\", corner1: \""
                    +corner1 + "\", corner2: \""
                    +corner2 + "\", units: \""
                    +unit + "\", severity: \""
                    +severityFlags + "\"}";
        }
    }

    public interface IDangerousSlowdownsResponseListener extends IDataResponseListener<List<DangerousSlowdown>> {

    }


    /**
     * Codes 27000 to 27004 and their texts are registered in the inherited messages map when this
     * class is first initialized.
     */
    public static final class DangerousSlowdownsManagerException extends JalterenException{

        static {

            messages.put(27000, "Invalid corner1 parameter value.");
            messages.put(27001, "Invalid corner2 parameter value.");
            messages.put(27002, "Invalid radius parameter value.");
            messages.put(27003, "Invalid center parameter value.");
            messages.put(27004, "Invalid severity.");
        }


        // --------------------------------------------------------------------------------------------
        // Constructors

        /**
         * Construct DangerousSlowdownsManagerException with specific error code.
         *
         * @param errorCode Error code
         */
        DangerousSlowdownsManagerException(int errorCode) {
            super(errorCode);
        }

        /**
         * Construct DangerousSlowdownsManagerException with custom error message.
         *
         * @param detailMessage Custom error message
         * @param errorCode Error code
         */
        DangerousSlowdownsManagerException(String detailMessage, int errorCode) {
            super(detailMessage, errorCode);
        }

        // --------------------------------------------------------------------------------------------
        // Error codes

        static final int INVALID_CORNER1 = 27000;

        static final int INVALID_CORNER2 = 27001;

        static final int INVALID_RADIUS = 27002;

        static final int INVALID_CENTER = 27003;

        static final int INVALID_SEVERITY = 27004;
    }

}
