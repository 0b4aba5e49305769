/*
 * A Gson-mapped account record. The SerializedName annotations tie each field to its JSON key,
 * three getters expose the sign-in name, profile name and avatar id, and toString renders the
 * fields. hashToken and devices are package-private so AuthenticationProvider can fill them before
 * the account is sent as a request payload.
 */
package com.jalteren.sdk.authentication;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Account
{
    public final String getSignInName()
    {
        return this.signInName;
    }

    public final String getProfileName()
    {
        return this.profileName;
    }

    public final String getAvatarId()
    {
        return this.avatarId;
    }

    @SerializedName("id")
    private String accountId;
    /**
     * The sign-in name is read from and written to the JSON key "email".
     */
    @SerializedName("email")
    private String signInName;
    @SerializedName("oauthUserName")
    private String oauthUserName;
    @SerializedName("oauthUserId")
    private String oauthUserId;
    @SerializedName("oauthToken")
    private String oauthToken;
    @SerializedName("providerName")
    private String providerName;
    /**
     * The field devKey maps to the JSON key "devId".
     */
    @SerializedName("devId")
    private String devKey;
    @SerializedName("hashToken")
    String hashToken;
    @SerializedName("givenName")
    private String givenName;
    @SerializedName("surname")
    private String surname;
    @SerializedName("gender")
    private String gender;
    @SerializedName("tag")
    private String tag;
    @SerializedName("profileName")
    private String profileName;
    /**
     * avatarId maps to "avatarIndex" and is kept as a String.
     */
    @SerializedName("avatarIndex")
    private String avatarId;
    @SerializedName("device")
    private DeviceInformation device;
    /**
     * NewAccountRequest adds its device to this list, while the single device field stays unset in
     * that path.
     */
    @SerializedName("devices")
    List<DeviceInformation> devices;

    @Override
    public String toString()
    {
        // The password entry is the fixed text "(secure)", not a field value. The oauth and hash
        // tokens are printed as stored.
        return "Account{" +
                "id='" + this.accountId + '\'' +
                ", signInName='" + this.signInName + '\'' +
                ", password='(secure)'" +
                ", oauthUserName='" + this.oauthUserName + '\'' +
                ", oauthUserId='" + this.oauthUserId + '\'' +
                ", oauthToken='" + this.oauthToken + '\'' +
                ", oauthProvider='" + this.providerName + '\'' +
                ", devKey='" + this.devKey + '\'' +
                ", hashToken='" + this.hashToken + '\'' +
                ", givenName='" + this.givenName + '\'' +
                ", surname='" + this.surname + '\'' +
                ", gender='" + this.gender + '\'' +
                ", tag='" + this.tag + '\'' +
                ", profileName='" + this.profileName + '\'' +
                ", avatarId='" + this.avatarId + '\'' +
                ", device=" + this.device +
                ", devices=" + this.devices +
                '}';
    }
}
