/*
 * Supplies the SDK's service endpoint URLs through one shared instance. Every getter first asks
 * the static override, if one is set, and uses its URL when that URL is non-null; otherwise it
 * returns the built-in constant. Because the override is read on each call, setOverride changes
 * what the existing instance returns at once. An override may supply only some URLs, and the rest
 * keep their defaults.
 */
package com.jalteren.sdk.transport;

/**
 * Default endpoint configuration; each URL falls back to its built-in default
 * unless an override supplies one.
 *
 */
public final class DefaultEndpointConfig implements ServerConfig {
    // SDK configured endpoints
    private static final String UAS_SERVER_URL = "https://uas-api.sdkhost.example/v1";
    /**
     * Several getters share this default: the MOSI v2 primary, fallback, service and base URLs all
     * resolve to it unless overridden.
     */
    private static final String MOSI_V2_SERVER_URL = "https://mosi-api.sdkhost.example/v2";
    private static final String MOSI_V3_SERVER_URL = "https://mosi-api.sdkhost.example/v3";
    private static final String TILE_API_SERVER_URL = "https://tile-api.sdkhost.example/v1/tiles";
    private static final String TRIPS_API_SERVER_URL = "https://trips-api.sdkhost.example/v1";
    private static final String CAL_API_SERVER_URL = "https://cal-api.sdkhost.example/v1";
    private static final String SDKCONFIG_API_SERVER_URL = "https://appsvc-sdkconfig.sdkapps.example/v1";
    private static final String INGESTION_SERVICE_URL = "https://appsvc-ingest.sdkapps.example/v1";
    private static final String CSL_GATEWAY_SERVER_URL = "https://csl-api.sdkhost.example/MobileGateway/Mobile.ashx";
    private static final String USER_LOCATION_SERVER_URL = "https://userlocation-api.sdkhost.example/v1";

    // X-FCD default endpoint
    private static final String XFCD_SERVER_URL_DEFAULT = "https://xfcd-xfer.sdkhost.example/xfcd";

    // DSD (Dangerous Slow Downs) default endpoint
    private static final String DSD_SERVER_URL_DEFAULT = "https://dsd-api.sdkhost.example/v1/DangerousSlowdowns";

    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance.
     */
    private static final ServerConfig INSTANCE = new DefaultEndpointConfig();

    /**
     * Static, so one override applies to every caller of getInstance; null means no override is in
     * effect.
     */
    private static ServerConfig override;

    private DefaultEndpointConfig() {
    }

    /**
     * Returns the same object every time, but its results still depend on the current override.
     */
    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Points the endpoints at another server, such as the local one that runs and tests use; null
     * restores the built-in hosts.
     */
    public static void setOverride(final ServerConfig config) {
        override = config;
    }

    @Override
    public final String getUasApiUrl() {
        // When the override supplies a URL, its getter runs twice: once for the null test and once
        // for the result. Example: an override whose getUasApiUrl returns null falls back to
        // UAS_SERVER_URL.
        return override != null && override.getUasApiUrl() != null ? override.getUasApiUrl() : UAS_SERVER_URL;
    }

    @Override
    public final String getTileApiUrl() {
        return override != null && override.getTileApiUrl() != null ? override.getTileApiUrl() : TILE_API_SERVER_URL;
    }

    @Override
    public final String getMosiV2Url() {
        return override != null && override.getMosiV2Url() != null ? override.getMosiV2Url() : MOSI_V2_SERVER_URL;
    }

    @Override
    public final String getMosiV2FallbackUrl() {
        // Falls back to the same v2 URL as getMosiV2Url, so the primary and fallback are identical
        // unless an override sets them apart.
        return override != null && override.getMosiV2FallbackUrl() != null ? override.getMosiV2FallbackUrl() : MOSI_V2_SERVER_URL;
    }

    @Override
    public final String getMosiV2ServiceUrl() {
        return override != null && override.getMosiV2ServiceUrl() != null ? override.getMosiV2ServiceUrl() : MOSI_V2_SERVER_URL;
    }

    @Override
    public final String getMosiV3Url() {
        return override != null && override.getMosiV3Url() != null ? override.getMosiV3Url() : MOSI_V3_SERVER_URL;
    }

    @Override
    public final String getSdkConfigUrl() {
        return override != null && override.getSdkConfigUrl() != null ? override.getSdkConfigUrl() : SDKCONFIG_API_SERVER_URL;
    }

    @Override
    public final String getTripsApiUrl() {
        return override != null && override.getTripsApiUrl() != null ? override.getTripsApiUrl() : TRIPS_API_SERVER_URL;
    }

    @Override
    public final String getTripsApiAltUrl() {
        // Defaults to the primary trips URL, so only an override gives the alternate a different
        // host.
        return override != null && override.getTripsApiAltUrl() != null ? override.getTripsApiAltUrl() : TRIPS_API_SERVER_URL;
    }

    @Override
    public final String getMosiV2BaseUrl() {
        return override != null && override.getMosiV2BaseUrl() != null ? override.getMosiV2BaseUrl() : MOSI_V2_SERVER_URL;
    }

    @Override
    public final String getCalApiUrl() {
        return override != null && override.getCalApiUrl() != null ? override.getCalApiUrl() : CAL_API_SERVER_URL;
    }

    @Override
    public final String getCslGatewayUrl() {
        return override != null && override.getCslGatewayUrl() != null ? override.getCslGatewayUrl() : CSL_GATEWAY_SERVER_URL;
    }

    @Override
    public final String getUserLocationUrl() {
        return override != null && override.getUserLocationUrl() != null ? override.getUserLocationUrl() : USER_LOCATION_SERVER_URL;
    }

    @Override
    public final String getXfcdUrl() {
        return override != null && override.getXfcdUrl() != null ? override.getXfcdUrl() : XFCD_SERVER_URL_DEFAULT;
    }

    @Override
    public final String getDangerousSlowdownsUrl() {
        return override != null && override.getDangerousSlowdownsUrl() != null ? override.getDangerousSlowdownsUrl() : DSD_SERVER_URL_DEFAULT;
    }

    @Override
    public final String getAppsvcIngestUrl() {
        // Ingestion lives under a different host domain from the API services above but follows
        // the same override rule.
        return override != null && override.getAppsvcIngestUrl() != null ? override.getAppsvcIngestUrl() : INGESTION_SERVICE_URL;
    }
}
