package com.jalteren.sdk;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.authentication.AuthenticationProvider;
import com.jalteren.sdk.config.CamerasConfig;
import com.jalteren.sdk.model.Camera;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.response.CamerasResponse;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.sdk.transport.RequestBuilderFactory;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Use one of the SDK's {@link CameraManager} to query traffic cameras by location and get an {@link ICancellable} back.
 */
@SuppressWarnings({"FieldCanBeLocal", "UnnecessaryLocalVariable"})
public class CameraManager extends AreaLimitedManager {
    protected static final Logger logger = LoggerFactory.getLogger(CameraManager.class);
    // The allowed area is that of a circle with a 25-mile radius, expressed in square miles.
    static final double allowedAreaMiles = GeoUtils.getAreaOfCircle(25.0);
    // One square mile is 1.609344 squared, or about 2.59 square kilometres, which is about
    // 2,589,988 square metres. The two factors of 1000 convert kilometres squared to metres
    // squared.
    static final double allowedAreaMeters = (allowedAreaMiles * 1.609344 * 1.609344) * 1000 * 1000;
    private final AuthenticationProvider authenticationProvider;
    private final RequestBuilderFactory transport;
    private final CamerasConfig configuration;

    CameraManager() {
        this(JalterenCore.getAuthenticator(), new RequestBuilderFactory(),
             JalterenCore.getConfiguration().getCamerasConfig());
    }

    private CameraManager(AuthenticationProvider authenticationProvider, RequestBuilderFactory transport,
                          CamerasConfig configuration) {
        this.authenticationProvider = authenticationProvider;
        this.transport = transport;
        this.configuration = configuration;
    }

    public CamerasConfig getConfiguration() {
        return configuration;
    }

    public boolean showCameras(float zoomLevel) {
        // Both zoom limits are inclusive.
        return zoomLevel >= configuration.getDisplayMinZoomLevel() && zoomLevel <= configuration.getDisplayMaxZoomLevel();
    }

    @Override
    public double getAllowedArea(UserPreferences.Unit unit) {
        // Null is rejected. Any unit other than MILES is answered in square metres.
        if (unit == null) {
            throw JalterenException.parameterRequired("units").toSubclass(CamerasManagerException.class);
        }
        return (unit == UserPreferences.Unit.MILES)
                    ? allowedAreaMiles
                    : allowedAreaMeters;
    }

    public String getCameraUrl(CameraImageOptions options) {
        if (options == null) {
            throw JalterenException.optionsRequired().toSubclass(CamerasManagerException.class);
        }

        String result = null;
        Uri.Builder builder = new Uri.Builder();

        // Without an access token no URL is built and null is returned, so callers must handle
        // null.
        String temp = authenticationProvider.getAccessToken();
        if (!TextUtils.isEmpty(temp)) {
            // encodedPath takes the endpoint string as given, without further encoding.
            builder.encodedPath(DefaultEndpointConfig.getInstance().getMosiV2Url());
            builder.appendEncodedPath("camerasimage");

            // Access token
            builder.appendQueryParameter("accessToken", temp);

            // Camera id
            builder.appendQueryParameter("cameraId", String.valueOf(options.camera.getId()));

            // The region parameter carries the camera's own location.
            builder.appendQueryParameter("region", options.camera.getGeoPoint().toQueryParam());

            // Desired Width
            if (options.desiredWidth > 0) {
                builder.appendQueryParameter("desiredWidth", String.valueOf(options.desiredWidth));
            }

            // Desired height
            if (options.desiredHeight > 0) {
                builder.appendQueryParameter("desiredHeight", String.valueOf(options.desiredHeight));
            }
            result = builder.toString();
        }

        return result;
    }

    /**
     * Get traffic cameras within a bounding box.
     *
     * @param options  Options to provide to the {@link com.jalteren.sdk.CameraManager} to retrieve traffic cameras within a
     *                 bounding box
     * @param callback The callback to be invoked when the operation is finished.
     * @return an {@link ICancellable} instance that can be used to cancel calling GetCamerasInBoxCallback.
     */
    public ICancellable getCamerasInBox(final CamerasInBoxOptions options,
                                        final IGetCamerasResponseListener callback) {
        // Options and callback are checked before the area, so a missing argument is reported
        // ahead of the area error.
        if (options == null) {
            throw JalterenException.optionsRequired().toSubclass(CamerasManagerException.class);
        }

        if (callback == null) {
            throw JalterenException.callbackRequired().toSubclass(CamerasManagerException.class);
        }

        // The corners were already validated by their setters, so only the size is checked here.
        // An oversized box throws right away instead of reaching the callback.
        if (!isQueryAreaWithinLimits(options.corner1, options.corner2)) {
            throw new CamerasManagerException(20008);
        }

        return transport.createBuilder(
                CamerasResponse.class,
                new Response.Listener<CamerasResponse>() {
                    @Override
                    public void onResponse(CamerasResponse response) {
                        // The callback receives a read-only view of the result list.
                        callback.onResult(Collections.unmodifiableList(response.getResult()));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(new Error(error));
                    }
                })
                .setApiName("CamerasInBox")
                .setEndpoint(DefaultEndpointConfig.getInstance().getMosiV2Url())
                .setRegion(GeoUtils.getCenter(options.corner1, options.corner2))
                .setParameter("startlatitude", options.corner1.getLatitude())
                .setParameter("startlongitude", options.corner1.getLongitude())
                .setParameter("endlatitude", options.corner2.getLatitude())
                .setParameter("endlongitude", options.corner2.getLongitude())
                .setParameter("filterOutOfServiceCameras", options.excludeOutOfService)
                .build()
                .execute();
    }

    /**
     * Options class to be use for retrieving traffic cameras within bounding box
     */
    public static final class CamerasInBoxOptions {
        boolean excludeOutOfService;
        GeoPoint corner1;
        GeoPoint corner2;

        /**
         * Initializes a new instance of the {@link CamerasInBoxOptions} class
         *
         * @param corner1 Defines one corner of the bounding box
         * @param corner2 Defines the opposite corner of the bounding box
         */
        public CamerasInBoxOptions(GeoPoint corner1, GeoPoint corner2) {
            // The constructor goes through the setters, so the same validation and error codes
            // apply at construction.
            setCorner1(corner1);
            setCorner2(corner2);
        }

        /**
         * Sets geo point value defining one corner of the bounding box
         *
         * @param corner1 A {@link GeoPoint} object defining one corner of the bounding box
         * @return an instance of the current {@link CamerasInBoxOptions}
         */
        public final CamerasInBoxOptions setCorner1(GeoPoint corner1) {
            // Distinct codes, 20006 here and 20007 for corner2, tell the caller which corner was
            // invalid.
            if (!GeoPoint.isValid(corner1)) {
                throw new CamerasManagerException(20006);
            }

            this.corner1 = corner1;
            return this;
        }


        /**
         * Sets geo point value defining the opposite corner of the bounding box
         *
         * @param corner2 A {@link GeoPoint} object defining the opposite corner of the bounding box
         * @return an instance of the current {@link CamerasInBoxOptions}
         */
        public final CamerasInBoxOptions setCorner2(GeoPoint corner2) {
            if (!GeoPoint.isValid(corner2)) {
                throw new CamerasManagerException(20007);
            }

            this.corner2 = corner2;
            return this;
        }

        /**
         * Flag indicating whether out-of-service traffic cameras should be filtered out from the response.
         *
         * @param excludeOutOfService - Whether to exclude out-of-service traffic cameras from results (default: false)
         * @return an instance of the current {@link CamerasInBoxOptions}
         */
        public final CamerasInBoxOptions setOutOfServiceCamerasExcluded(boolean excludeOutOfService) {
            // The default is false, so out-of-service cameras are included unless this is set.
            this.excludeOutOfService = excludeOutOfService;
            return this;
        }

        @Override
        public final String toString() {
            // The excludeOutOfService flag is not part of this text.
            return getClass().getSimpleName() + " = {corner1: \"" + corner1.toString() + "\", corner2: \"" +
                   corner2.toString() + "\"}";
        }
    }

    /**
     * Provides access to the image options class to be used for retrieving traffic cameras images.
     */
    public static final class CameraImageOptions {
        Camera camera;
        int desiredWidth;
        /**
         * Zero, the default, means getCameraUrl sends no size for that dimension.
         */
        int desiredHeight;

        /**
         * Initializes a new instance of the {@link com.jalteren.sdk.CameraManager.CameraImageOptions} class.
         *
         * @param camera Describes a camera within the vicinity
         */
        public CameraImageOptions(Camera camera) {
            if (camera == null) {
                throw JalterenException.parameterRequired("camera");
            }

            this.camera = camera;
        }
    }

    /**
     * An interface that needs to be implemented in order to get camera data.
     */
    public interface IGetCamerasResponseListener extends IDataResponseListener<List<Camera>> {
    }

    public static final class CamerasManagerException extends JalterenException {
        static {
            messages.put(20001, "One or more route points is invalid.");
            messages.put(20002, "Camera image width should be positive.");
            messages.put(20003, "Camera image height should be positive");
            messages.put(20004, "Camera's radius should be positive");
            messages.put(20005, "Invalid center parameter value.");
            messages.put(20006, "Invalid corner1 parameter value.");
            messages.put(20007, "Invalid corner2 parameter value.");
            messages.put(20008,
                         "The geographical area of query exceeds current limits.");
        }

        CamerasManagerException(int code) {
            super(code);
        }

        CamerasManagerException(String fieldName, int code) {
            super(fieldName, code);
        }
    }
}
