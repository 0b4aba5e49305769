/*
 * Bundles the refresh token, access token, user id and device id under Gson names; AuthPreferences
 * reads and writes these fields directly and rebuilds instances with the four-argument
 * constructor.
 */
package com.jalteren.sdk.authentication;

import com.google.gson.annotations.SerializedName;

class Credentials
{
	@SerializedName("refreshToken")
	String refreshToken;

	@SerializedName("accessToken")
	AccessToken accessToken;

	@SerializedName("userId")
	String userId;

	@SerializedName("deviceId")
	String deviceId;

	/**
	 * The no-argument constructor gives Gson a constructor to call when filling an instance from
	 * JSON.
	 */
	Credentials()
	{
	}

	Credentials(String refreshToken, AccessToken accessToken, String userId, String deviceId)
	{
		this.refreshToken = refreshToken;
		this.accessToken = accessToken;
		this.userId = userId;
		this.deviceId = deviceId;
	}

	@Override
	public String toString()
	{
		return this.getClass().getSimpleName() + " = {" +
				"refreshToken='" + refreshToken + '\'' +
				", accessToken=" + accessToken +
				", userId='" + userId + '\'' +
				", deviceId='" + deviceId + '\'' +
				'}';
	}
}
