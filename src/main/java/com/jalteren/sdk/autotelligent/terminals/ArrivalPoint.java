/*
 * Captures a Location's coordinates and fix time as an immutable Gson-mapped point, with the time
 * kept as a UTC string. Equality and hashing use all three fields, comparing doubles with
 * Double.compare, so 0.0 and -0.0 differ while NaN equals NaN.
 */
package com.jalteren.sdk.autotelligent.terminals;

import android.location.Location;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.JalterenDateUtils;

import java.util.Calendar;

public final class ArrivalPoint
{
	@SerializedName("latitude")
	private final double latitude;

	@SerializedName("longitude")
	private final double longitude;

	@SerializedName("arrivalTime")
	private final String arrivalTime;

	public ArrivalPoint(Location location)
	{
		super();

		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();

		// Location.getTime is epoch milliseconds; passing it through Calendar gives a Date for the
		// same instant, which the utility formats as UTC.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(location.getTime());
		this.arrivalTime = JalterenDateUtils.getStringFromDateUtc(calendar.getTime());
	}

	@Override
	public final boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ArrivalPoint that = (ArrivalPoint) o;

		int compare = Double.compare(that.latitude, this.latitude);
		if (compare != 0)
		{
			return false;
		}

		compare = Double.compare(that.longitude, this.longitude);
		if (compare != 0)
		{
			return false;
		}

		// arrivalTime is dereferenced here and in hashCode, so both depend on the constructor
		// having produced a non-null string.
		if (!this.arrivalTime.equals(that.arrivalTime))
			return false;

		return true;
	}

	@Override
	public final int hashCode()
	{
		int result;
		long temp;
		// Each double's 64-bit pattern is folded into an int by XORing its high and low halves, as
		// Double.hashCode does, and the parts are then combined with the multiplier 31.
		temp = Double.doubleToLongBits(this.latitude);
		result = (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(this.longitude);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + this.arrivalTime.hashCode();

		return result;
	}

	@Override
	public final String toString()
	{
		return this.getClass().getSimpleName() +
				" => " +
				"{latitude = " + this.latitude +
				", longitude = " + this.longitude +
				", arrivalDateUtc = '" + this.arrivalTime + '\'' +
				'}';
	}
}
