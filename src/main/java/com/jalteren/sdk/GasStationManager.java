/*
 * Sets the area limit used for gas station queries and defines the error codes and messages for
 * this manager. It also holds a request builder factory and the gas stations config taken from the
 * global configuration. The limit is one circle area, kept in square miles and converted to square
 * meters, and getAllowedArea picks between them by unit.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.config.GasStationsConfig;
import com.jalteren.sdk.transport.RequestBuilderFactory;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GasStationManager extends AreaLimitedManager {

    protected final static Logger logger  = LoggerFactory.getLogger(GasStationManager.class);

    private final RequestBuilderFactory requestFactory;
    private final GasStationsConfig gasStationsConfig;

    /**
     * Area of a circle computed by GeoUtils.getAreaOfCircle for 25, taken as square miles.
     */
    static final double allowedAreaMiles = GeoUtils.getAreaOfCircle(25);

    //sq meters
    static final double allowedAreaKm = allowedAreaMiles*1.609344*1.609344*1000*1000;

    /**
     * Null units throw; MILES gets the square-mile value, and every other unit gets the
     * square-meter value.
     */
    @Override
    public final double getAllowedArea(UserPreferences.Unit units)
    {
        if (units == null)
        {
            throw JalterenException.parameterRequired("units").toSubclass(GasStationManagerException.class);
        }
        return units == UserPreferences.Unit.MILES ? allowedAreaMiles : allowedAreaKm;
    }

    /**
     * Requires JalterenCore to hold a configuration already, since the gas stations config is read
     * from it here.
     */
    GasStationManager(){
        this(new RequestBuilderFactory(), JalterenCore.getConfiguration().getGasStationsConfig());
    }

    private GasStationManager(RequestBuilderFactory requestFactory, GasStationsConfig configuration){
        this.requestFactory = requestFactory;
        this.gasStationsConfig = configuration;
    }

    /**
     * Messages for codes 9000 to 9008 are registered once, when the class is first initialized.
     * The range texts are formatted at that point with Locale.US, so %f renders 0.0 as 0.000000
     * and 10.0 as 10.000000.
     */
    public static final class GasStationManagerException extends JalterenException{

        static {

            messages.put(9002, "Invalid corner1 parameter value.");
            messages.put(9003, "Invalid corner2 parameter value.");
            messages.put(9004, "Invalid radius parameter value.");

            // Invalid argument passed
            messages.put(9000, "Gas station ID is invalid.");
            messages.put(9001, "The geographical area of query exceeds current limits.");
            messages.put(9005, "Invalid center parameter value.");
            messages.put(9006, String.format(Locale.US, "Radius should be bigger than %f and equal or less than %f miles.", 0.0d, 10.0d));
            messages.put(9007, String.format(Locale.US, "Distance should be bigger then %f and equal or less then %f miles.", 0.0d, 200.0d));
            messages.put(9008, String.format(Locale.US, "Number of preferred brands should not exceed %d", 5));
        }


        // --------------------------------------------------------------------------------------------
        // Constructors

        /**
         * Construct GasStationManagerException with specific error code.
         *
         * @param errorCode Error code
         */
        GasStationManagerException(int errorCode) {
            super(errorCode);
        }

        /**
         * Construct GasStationManagerException with custom error message.
         *
         * @param detailMessage Custom error message
         * @param errorCode Error code
         */
        GasStationManagerException(String detailMessage, int errorCode) {
            super(detailMessage, errorCode);
        }

        // --------------------------------------------------------------------------------------------
        // Error codes

        /**
         * Gas station id not valid exception
         */
        static final int GAS_STATION_ID_NOT_VALID = 9000;

        /**
         * The geographical area of query exceeds current limits.
         */
        static final int INVALID_AREA_PARAMETER = 9001;

        static final int INVALID_CORNER1 = 9002;
        static final int INVALID_CORNER2 = 9003;
        static final int INVALID_RADIUS = 9004;
        static final int INVALID_CENTER = 9005;

        static final int INVALID_RADIUS_RANGE = 9006;
        static final int INVALID_DISTANCE_RANGE = 9007;
        static final int INVALID_PREFERRED_BRANDS_LENGTH = 9008;
    }
}
