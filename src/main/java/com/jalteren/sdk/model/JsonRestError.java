/*
 * Plain holder filled by Gson from the "statusId" and "userMessage" keys; missing keys leave 0 and
 * null.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

public class JsonRestError {

	@SerializedName("statusId")
	private int statusId;

	@SerializedName("userMessage")
	private String userMessage;

	public JsonRestError() {
	}

	public int getStatusId() {
		return this.statusId;
	}

	public String getUserMessage() {
		return this.userMessage;
	}
}
