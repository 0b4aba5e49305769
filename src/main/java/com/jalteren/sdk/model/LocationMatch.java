/*
 * Holds one geocoding result as Gson fills it from the response's JSON keys: a point, a one-line
 * address text and a structured Address. The getters return the parsed values as they are, so any
 * key missing from the response reads as null.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * One geocoding result: a point with its address.
 */
public class LocationMatch {
	@SerializedName("address")
	private Address address;

	@SerializedName("formattedAddress")
	private String formattedAddress;

	@SerializedName("point")
	private GeoPoint point;

	public Address getAddress() {
		return address;
	}

	public String getFormattedAddress() {
		return formattedAddress;
	}

	public GeoPoint getPoint() {
		return point;
	}

	/**
	 * Filled from the nested address object; each part is null when the server leaves it out.
	 */
	public static class Address {
		@SerializedName("addressLine1")
		private String addressLine1;

		@SerializedName("neighbourhood")
		private String neighbourhood;

		@SerializedName("route")
		private String route;

		@SerializedName("city")
		private String city;

		public String getAddressLine1() {
			return addressLine1;
		}

		public String getNeighbourhood() {
			return neighbourhood;
		}

		/**
		 * The street.
		 */
		public String getRoute() {
			return route;
		}

		public String getCity() {
			return city;
		}
	}
}
