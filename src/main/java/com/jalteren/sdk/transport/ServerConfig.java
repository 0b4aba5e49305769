package com.jalteren.sdk.transport;

/**
 * One base URL per service, used as request endpoints.
 */
public interface ServerConfig
{
    public String getTripsApiUrl();

    public String getTripsApiAltUrl();

    public String getAppsvcIngestUrl();

    public String getTileApiUrl();

    public String getMosiV3Url();
    
    public String getMosiV2Url();

    public String getMosiV2FallbackUrl();
    
    public String getMosiV2BaseUrl();

    public String getUasApiUrl();

    public String getMosiV2ServiceUrl();

    public String getCalApiUrl();

    public String getCslGatewayUrl();

    public String getUserLocationUrl();

    public String getXfcdUrl();

    public String getDangerousSlowdownsUrl();

    public String getSdkConfigUrl();
}
