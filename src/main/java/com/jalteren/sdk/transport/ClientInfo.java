package com.jalteren.sdk.transport;

import android.location.Location;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.LocationTracker;

import java.util.UUID;

/**
 * Gson serializes this into the JALTERENClientAgent header. JSON keys come from SerializedName, so
 * renaming fields keeps the JSON unchanged.
 */
public final class ClientInfo
{

    /**
     * Constructor
     */
    protected ClientInfo()
    {
        // Every instance gets a new random requestId, so each header carries a unique id.
        this(UUID.randomUUID().toString(), null);
    }

    /**
     * Constructor
     * @param userId the SDK user Id
     */
    protected ClientInfo(final String userId)
    {
        this(UUID.randomUUID().toString(), userId);
    }

    /**
     * Constructor
     * @param requestId the request id
     * @param userId the SDK user Id
     */
    private ClientInfo(String requestId, String userId)
    {
        this(JalterenCore.getConfiguration(), LocationTracker.getInstance(), requestId, userId);
    }

    /**
     * Constructor
     * @param config the SDK configuration object
     * @param locationProvider a location provider
     * @param requestId the request id
     * @param userId the SDK user Id
     */
    private ClientInfo(final Configuration config, final LocationTracker locationProvider, final String requestId, String userId)
    {
        this.sdk = new AppInfo(config.getSdkName(), config.getSdkVersion());
        this.agent = new AppInfo(config.getAppName(), config.getAppVersion());
        // agent and app both use the app name and version. Only sdk uses the SDK values.
        this.app = new AppInfo(config.getAppName(), config.getAppVersion());
        final Location location = locationProvider.getLastLocation();

        // Without a last location, lat and lon are sent as 0.0 rather than omitted.
        latitude = (location != null) ? location.getLatitude() : 0.0d;
        longitude = (location != null) ? location.getLongitude() : 0.0d;
        this.requestId = requestId;
        // With Gson defaults, a null userId leaves "uid" out of the JSON.
        this.uid = userId;

    }

    @Override
    public final String toString()
    {
        final StringBuilder builder = new StringBuilder();
        builder.append(getClass().getSimpleName()).append(" = ");
        builder.append("{");
        builder.append("sdk='").append(sdk).append('\'');
        builder.append(", app='").append(app).append('\'');
        builder.append(", agent='").append(agent).append('\'');
        builder.append(", lat='").append(latitude).append('\'');
        builder.append(", lon='").append(longitude).append('\'');
        builder.append(", requestId='").append(requestId).append('\'');
        builder.append(", userId='").append(uid).append('\'');
        builder.append('}');

        return builder.toString();
    }

    @SerializedName(value = "sdk")
    protected final AppInfo sdk;

    @SerializedName(value = "app")
    protected final AppInfo app;

    @SerializedName(value = "agent")
    protected final AppInfo agent;

    @SerializedName(value = "lat")
    protected final double latitude;

    @SerializedName(value = "lon")
    protected final double longitude;

    @SerializedName(value = "requestId")
    protected final String requestId;

    @SerializedName(value = "uid")
    protected final String uid;

    /**
     * Serialized with short keys, e.g. {"n":"MyApp","v":"2.1"}.
     */
    protected static final class AppInfo
    {

        /**
         * Constructor
         * @param name the application name
         * @param version the application version
         */
        public AppInfo(final String name, final String version)
        {
            super();
            this.name = name;
            this.version = version;
        }

        @Override
        public final String toString()
        {
            final StringBuilder builder = new StringBuilder();
            builder.append("{");
            builder.append(" name='").append(name).append('\'');
            builder.append(", version='").append(version).append('\'');
            builder.append('}');

            return builder.toString();

        }

        @SerializedName("n")
        protected final String name;

        @SerializedName("v")
        protected final String version;

    }
}
