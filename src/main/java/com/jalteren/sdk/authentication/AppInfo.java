/*
 * Holds the application identity sent during authentication as Gson-mapped fields; appId,
 * appVersion and sdkVersion are package-visible for direct assignment, while appName is private
 * and is read only by toString.
 */
package com.jalteren.sdk.authentication;

import com.google.gson.annotations.SerializedName;

/**
 * Represents information about an application required for authentication.
 */
final class AppInfo
{
    @SerializedName("appId")
    String appId;

    @SerializedName("appName")
    private String appName;

    @SerializedName("appVersion")
    String appVersion;

    @SerializedName("sdkVersion")
    String sdkVersion;

    @Override
    public final String toString()
    {
        return this.getClass().getSimpleName() +
                " = {" +
                "appId='" + appId + '\'' +
                ", appName='" + appName + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                '}';
    }
}
