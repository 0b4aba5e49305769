package com.jalteren.sdk.authentication;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a device, sent inside Account. The package-private fields are set by
 * AccountRequestBase. The private fields have no setters here, so only deserialization fills them.
 */
public final class DeviceInformation
{
    /** Unique identifier for the device. */
    @SerializedName("uniqueDeviceId")
    String udid;
    /** The platform os, Apple IOS, Android, etc. */
    @SerializedName("platform")
    String platform;
    /** The device os version. (e.g. 4.1.2) */
    @SerializedName("osVersion")
    String osVersion;
    /** Device model. */
    @SerializedName("model")
    String model;
    /** The language and locale. */
    @SerializedName("locale")
    String locale;
    /** The connection type. (Wi-fi, data, etc.) */
    @SerializedName("connectionType")
    private String connectionType;
    /** The token that can be used for push notifications. */
    @SerializedName("deviceToken")
    private String deviceToken;
    /** The channel that push notifications will be sent. */
    @SerializedName("pushTokenChannel")
    private String pushTokenChannel;
    /** The push token for push notifications. */
    @SerializedName("pushToken")
    private String pushToken;
    /** The type of the push token. */
    @SerializedName("pushTokenType")
    private String pushTokenType;
    /** Embed application information */
    @SerializedName("application")
    AppInfo appInfo;

    /**
     * Lists every field, push tokens included. appInfo is appended through its own toString.
     */
    @Override
    public final String toString()
    {
        return this.getClass().getSimpleName() + " = {" +
                "udid='" + udid + '\'' +
                ", platform='" + platform + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", model='" + model + '\'' +
                ", locale='" + locale + '\'' +
                ", connectionType='" + connectionType + '\'' +
                ", deviceToken='" + deviceToken + '\'' +
                ", pushTokenChannel='" + pushTokenChannel + '\'' +
                ", pushToken='" + pushToken + '\'' +
                ", pushTokenType='" + pushTokenType + '\'' +
                ", appInfo=" + appInfo +
                '}';
    }
}
