/*
 * Holds one stop of a trip in a form that Gson and Android Parcels can carry: coordinates, name,
 * location id, stay duration in minutes, a deleted flag, a time zone id and string properties.
 * writeToParcel and the Parcel constructor exchange the fields in one fixed order, with properties
 * sent as a count followed by key/value pairs. The transient location field is left out of JSON,
 * Parcels, equals, hashCode and clone, so it never survives a copy or a transfer.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class TripPoint implements Parcelable, Cloneable
{
	public static final Creator<TripPoint> CREATOR = new Creator<TripPoint>()
	{
		@Override
		public final TripPoint createFromParcel(final Parcel in)
		{
			return new TripPoint(in);
		}

		@Override
		public final TripPoint[] newArray(final int size)
		{
			return new TripPoint[size];
		}
	};
	@SerializedName("locationId")
	private String locationId;

	@SerializedName("latitude")
	private double latitude;

	@SerializedName("longitude")
	private double longitude;

	@SerializedName("name")
	private String name;
	@SerializedName("durationMinutes")
	private int durationMinutes;

	@SerializedName("locationIsDeleted")
	private boolean locationIsDeleted;

	/**
	 * Kept as a raw string and not checked here.
	 */
	@SerializedName("olsonTimeZoneId")
	private String olsonTimeZoneId;
	
	@SerializedName("properties")
	private Map<String, String> properties;

	private transient Location location;

	/**
	 * Used by clone and by reflective creation; properties starts empty rather than null.
	 */
	private TripPoint()
	{
		this.locationId = null;
		this.latitude = 0.0;
		this.longitude = 0.0;
		this.name = null;
		this.durationMinutes = 0;
		this.locationIsDeleted = false;
		this.olsonTimeZoneId = null;
		this.properties = new HashMap<>();
		this.location = null;
	}

	/**
	 * Must mirror writeToParcel field for field; changing the order on one side without the other
	 * shifts every later read.
	 */
	protected TripPoint(Parcel in)
	{
		this.locationId = in.readString();
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
		this.name = in.readString();
		this.durationMinutes = in.readInt();
		this.locationIsDeleted = in.readByte() != 0;
		this.olsonTimeZoneId = in.readString();

		this.properties = new HashMap<String, String>();
		// Reads the count first, then exactly that many key/value pairs, so a count of 0 leaves
		// the map empty.
		int propertiesCount = in.readInt();
		for (int i = 0; i < propertiesCount; i++)
		{
			final String key = in.readString();
			final String value = in.readString();
			this.properties.put(key, value);
		}
	}

	@Override
	public final int describeContents()
	{
		return 0;
	}

	@Override
	public final void writeToParcel(final Parcel dest, final int flags)
	{
		dest.writeString(this.locationId);
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
		dest.writeString(this.name);
		dest.writeInt(this.durationMinutes);
		dest.writeByte((byte) (this.locationIsDeleted ? 1 : 0));
		dest.writeString(this.olsonTimeZoneId);
		// The count goes first so the reader knows how many pairs follow.
		dest.writeInt(properties.size());
		for (Map.Entry<String, String> entry : properties.entrySet())
		{
			dest.writeString(entry.getKey());
			dest.writeString(entry.getValue());
		}
	}

	@Override
	public final boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final TripPoint tripPoint = (TripPoint) o;

		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This keeps
		// equals in step with the doubleToLongBits values that hashCode uses.
		return Double.compare(tripPoint.latitude, this.latitude) == 0 &&
				Double.compare(tripPoint.longitude, this.longitude) == 0 &&
				this.durationMinutes == tripPoint.durationMinutes &&
				this.locationIsDeleted == tripPoint.locationIsDeleted &&
				(this.locationId != null ? this.locationId.equals(tripPoint.locationId) : tripPoint.locationId == null) &&
				(this.name != null ? this.name.equals(tripPoint.name) : tripPoint.name == null) &&
				(this.olsonTimeZoneId != null ?
						this.olsonTimeZoneId.equals(tripPoint.olsonTimeZoneId) :
						tripPoint.olsonTimeZoneId == null) &&
				(this.properties != null ? this.properties.equals(tripPoint.properties) : tripPoint.properties == null);
	}

	@Override
	public final int hashCode()
	{
		int result = this.locationId != null ? this.locationId.hashCode() : 0;
		// Each double is folded from its 64-bit pattern by XOR of the high and low halves, the
		// same rule Double.hashCode uses.
		long temp = Double.doubleToLongBits(this.latitude);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(this.longitude);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + (this.name != null ? this.name.hashCode() : 0);
		result = 31 * result + this.durationMinutes;
		result = 31 * result + (this.locationIsDeleted ? 1 : 0);
		result = 31 * result + (this.olsonTimeZoneId != null ? this.olsonTimeZoneId.hashCode() : 0);
		result = 31 * result + (this.properties != null ? this.properties.hashCode() : 0);
		return result;
	}

	@Override
	protected final Object clone()
	{
		final TripPoint clone = new TripPoint();

		clone.locationId = this.locationId;
		clone.latitude = this.latitude;
		clone.longitude = this.longitude;
		clone.name = this.name;
		clone.durationMinutes = this.durationMinutes;
		clone.locationIsDeleted = this.locationIsDeleted;
		clone.olsonTimeZoneId = this.olsonTimeZoneId;
		// A new map holding the same immutable strings, so editing the copy's properties leaves
		// the original alone.
		clone.properties = this.properties != null ? new HashMap<>(this.properties) : null;

		return clone;
	}

	@Override
	public final String toString()
	{
		try
		{
			return new GsonBuilder().create().toJson(this);
		}
		catch (Exception e)
		{
			return String.format("Failed to serialize %s to JSON. Reason: %s.", getClass().getSimpleName(), e.toString());
		}
	}
}
