/*
 * Carries one user location report, a latitude/longitude pair plus a UTC timestamp kept as a
 * string. JSON uses the Gson names "location" and "dateTime", and Android Parcels carry the same
 * two fields. The public constructor converts a GeoPoint and a Date into the stored forms.
 * getLocation and getUpdateDate convert them back on each call. In a Parcel, Coordinates is nested
 * through its own CREATOR.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.JalterenDateUtils;

import java.text.ParseException;
import java.util.Date;

/**
 * Represents a report or an entry of user location information that consists of user's latitude, longitude, and
 * timestamp of user location.
 */
public class UserLocationInformation implements Parcelable
{
	/**
	 * Immutable latitude/longitude pair whose final fields are set only by its two constructors.
	 */
	public static class Coordinates implements Parcelable
	{
		@SerializedName("latitude")
		protected final double latitude;

		@SerializedName("longitude")
		protected final double longitude;

		protected Coordinates(final double latitude, final double longitude)
		{
			this.latitude = latitude;
			this.longitude = longitude;
		}

		protected Coordinates(final Parcel in)
		{
			this.latitude = in.readDouble();
			this.longitude = in.readDouble();
		}

		public static final Creator<Coordinates> CREATOR = new Creator<Coordinates>()
		{
			@Override
			public final Coordinates createFromParcel(final Parcel in)
			{
				return new Coordinates(in);
			}

			@Override
			public final Coordinates[] newArray(final int size)
			{
				return new Coordinates[size];
			}
		};

		@Override
		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			final Coordinates that = (Coordinates) o;

			// Double.compare counts NaN as equal to itself, matching hashCode's use of
			// doubleToLongBits.
			return Double.compare(that.latitude, latitude) == 0 &&
					Double.compare(that.longitude, longitude) == 0;
		}

		@Override
		public int hashCode()
		{
			int result;
			long temp;
			temp = Double.doubleToLongBits(latitude);
			result = (int) (temp ^ (temp >>> 32));
			temp = Double.doubleToLongBits(longitude);
			result = 31 * result + (int) (temp ^ (temp >>> 32));
			return result;
		}

		@Override
		public String toString()
		{
			return getClass().getSimpleName() + " = {latitude=" + latitude + ", longitude=" + longitude + "}";
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags)
		{
			dest.writeDouble(this.latitude);
			dest.writeDouble(this.longitude);
		}


	}

	@SerializedName("location")
	private Coordinates coordinates;

	@SerializedName("dateTime")
	private String updateDateString;

	/**
	 * Creates report / entry of user location information with user location and timestamp.
	 * @param userLocation - User location.
	 * @param updateDate - Update date / timestamp.
	 */
	public UserLocationInformation(final GeoPoint userLocation, final Date updateDate)
	{
		// A null location leaves coordinates null, which getLocation then reports as null.
		if (userLocation != null)
		{
			this.coordinates = new Coordinates(userLocation.getLatitude(), userLocation.getLongitude());
		}
		// The date is stored as a UTC string, so getUpdateDate has to parse it again; how a null
		// date is handled depends on JalterenDateUtils.
		this.updateDateString = JalterenDateUtils.getStringFromDateUtc(updateDate);
	}

	protected UserLocationInformation(Parcel in)
	{
		// readParcelable returns null when a null Coordinates was written, so a report without a
		// location still round-trips.
		coordinates = in.readParcelable(Coordinates.class.getClassLoader());
		updateDateString = in.readString();
	}

	public static final Creator<UserLocationInformation> CREATOR = new Creator<UserLocationInformation>()
	{
		@Override
		public final UserLocationInformation createFromParcel(final Parcel in)
		{
			return new UserLocationInformation(in);
		}

		@Override
		public final UserLocationInformation[] newArray(final int size)
		{
			return new UserLocationInformation[size];
		}
	};

	/**
	 * User location.
	 * @return Returns user location or null if it was not set.
	 */
	public GeoPoint getLocation()
	{
		// Builds a new GeoPoint on each call from the final coordinate fields.
		return this.coordinates == null ?
				null :
				new GeoPoint(this.coordinates.latitude, this.coordinates.longitude);
	}

	/**
	 * Update timestamp.
	 * @return Returns timestamp or null if it was not set.
	 */
	public Date getUpdateDate()
	{
		// Null or empty strings skip parsing, and a string that fails to parse also yields null
		// rather than an exception.
		if (!TextUtils.isEmpty(this.updateDateString))
		{
			try
			{
				return JalterenDateUtils.getDateFromString(this.updateDateString);
			}
			catch (ParseException ignore)
			{
				// Silently failing.
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final UserLocationInformation that = (UserLocationInformation) o;

		// Compares the raw date strings, not parsed dates, so two strings naming the same instant
		// in different formats are unequal. Each part holds when both sides are null or both are
		// equal.
		return !(coordinates != null ?
						!coordinates.equals(that.coordinates) :
						that.coordinates != null) &&
				!(updateDateString != null ? !updateDateString.equals(that.updateDateString) : that.updateDateString != null);

	}

	@Override
	public int hashCode()
	{
		int result = coordinates != null ? coordinates.hashCode() : 0;
		result = 31 * result + (updateDateString != null ? updateDateString.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() +
				" = {coordinates=" + coordinates + ", updateDateString='" + updateDateString + "\'}";
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		// Same order as the Parcel constructor: coordinates first, then the date string.
		dest.writeParcelable(coordinates, flags);
		dest.writeString(this.updateDateString);
	}
}
