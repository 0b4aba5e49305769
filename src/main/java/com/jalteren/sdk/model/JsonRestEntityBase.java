/*
 * Generic Gson envelope for a REST response carrying a "result" payload of type T and/or an
 * "error" object. Status and validity are read from which of the two was parsed.
 */
package com.jalteren.sdk.model;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class JsonRestEntityBase<T> implements IEntity {
	
	@SerializedName("result")
	protected T result;
	
	@SerializedName("error")
	private JsonRestError error;
	
	public JsonRestEntityBase() {
	}

	/**
	 * 0 means no error object was parsed; otherwise the error's own statusId.
	 */
	@Override
	public int getStatusId() {
		return (error == null ? 0 : error.getStatusId());
	}

	@Override
	public String getStatusText() {
		return (error == null ? null : error.getUserMessage());
	}

	@Override
	public void postParse() {
	}

	/**
	 * False only when neither key was present or both were null.
	 */
	@Override
	public boolean isValid() {
		return error != null || result != null;		
	}

	public T getResult() {
		return this.result;
	}

	@Override
	public String toString() { 
		
		String output;
		       
		try {
			output = new GsonBuilder()
				.create()
				.toJson(this);
		} catch (Exception e) {
			// A serialization failure is reported in the returned text instead of escaping from
			// toString.
			output = String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), e.toString());
		}
		
		return output;
	}
}
