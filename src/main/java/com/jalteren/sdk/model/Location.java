/*
 * Abstract place model holding a name, an address, coordinates and an Olson time zone id, filled
 * by Gson through its serialized names and carried as a Parcelable. The Parcel constructor and
 * writeToParcel share one field order. equals and hashCode cover the same five fields.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public abstract class Location implements Parcelable {

	@SerializedName("name")
	protected String name;

	@SerializedName("address")
	protected String address;

	@SerializedName("latitude")
	protected double latitude;

	@SerializedName("longitude")
	protected double longitude;

	@SerializedName("olsonTimeZoneId")
	private String olsonTimeZoneId;

	protected Location() {
		name = null;
		address = null;
		latitude = 0.0;
		longitude = 0.0;
		olsonTimeZoneId = null;
	}

	/**
	 * Must read in exactly the order writeToParcel writes: name, address, latitude, longitude,
	 * then time zone id. Changing either side alone shifts every later read.
	 */
	Location(Parcel p) {
		name = p.readString();
		address = p.readString();
		latitude = p.readDouble();
		longitude = p.readDouble();
		olsonTimeZoneId = p.readString();
	}

	/**
	 * Supplied by subclasses and not part of the parcel, equals or hashCode here.
	 */
	public abstract String getId();

	public String getName() {
		return name;
	}

	/**
	 * Returns a new GeoPoint on each call, built from the stored coordinates, giving (0.0, 0.0)
	 * when they were never set.
	 */
	public GeoPoint getGeoPoint() {
		return new GeoPoint(latitude, longitude);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Location location = (Location) o;

		// Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, matching
		// the bit-based hash below.
		if (Double.compare(location.latitude, latitude) != 0) return false;
		if (Double.compare(location.longitude, longitude) != 0) return false;
		if (address != null ? !address.equals(location.address) :
				location.address != null) {
			return false;
		}
		if (name != null ? !name.equals(location.name) : location.name != null)
			return false;
		if (olsonTimeZoneId != null ? !olsonTimeZoneId.equals(location.olsonTimeZoneId) :
				location.olsonTimeZoneId != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result;
		long temp;
		result = name != null ? name.hashCode() : 0;
		result = 31 * result + (address != null ? address.hashCode() : 0);
		temp = Double.doubleToLongBits(latitude);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(longitude);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + (olsonTimeZoneId != null ? olsonTimeZoneId.hashCode() : 0);
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(address);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(olsonTimeZoneId);
	}
}
