/*
 * Models a saved trip for JSON through its Gson field names and for Android Parcels: start and end
 * points, intermediate waypoints, alert schedules, saved locations, a route preference and server
 * metadata. writeToParcel and the Parcel constructor must handle the fields in exactly the same
 * order. Nested TripPoint, Schedule and SavedLocation values travel through their own CREATOR or
 * writeParcelable. clone deep-copies the nested points, locations and schedules, so the copy can
 * be edited without touching the source. equals and hashCode cover the same fields, so a change to
 * one needs the same change to the other.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.JalterenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SavedTrip extends Trip implements Parcelable, Cloneable
{
	/** The enum that contains possible alternative route calculation settings.
	 */
	public enum RoutePreference
	{
		/**
		 * Gson writes and reads these constants as the strings "0" and "1" rather than as their
		 * names.
		 */
		@SerializedName("0") FASTEST,
		@SerializedName("1") SHORTEST;

		/**
		 * Cached copy of values(), indexed by the ordinal read back from a Parcel, since values()
		 * builds a new array on each call.
		 */
		protected static final RoutePreference[] values = values();
	}

	/** Represents an exception encountered in SavedTrip processing.
	 */
	public static final class SavedTripException extends JalterenException
	{
		static
		{
			// Runs once when the class loads and adds the text for error code 25004 to the
			// inherited messages table.
			messages.append(25004, "Too many waypoints added to the saved trips.");
		}

		SavedTripException(int errorCode)
		{
			super(errorCode);
		}

		SavedTripException(String message, int errorCode)
		{
			super(message, errorCode);
		}
	}

	public static final Creator<SavedTrip> CREATOR = new Creator<SavedTrip>()
	{
		@Override
		public final SavedTrip createFromParcel(final Parcel in)
		{
			return new SavedTrip(in);
		}

		@Override
		public final SavedTrip[] newArray(final int size)
		{
			return new SavedTrip[size];
		}
	};

	/**
	 * Used by both constructors, and written to a Parcel in place of a null routePreference.
	 */
	private static final RoutePreference defaultRoutePreference = RoutePreference.FASTEST;

	@SerializedName("start")
	protected TripPoint start;

	@SerializedName("end")
	protected TripPoint end;

	@SerializedName("waypoints")
	protected List<TripPoint> waypoints;

	@SerializedName("alert")
	private Schedule alert;

	@SerializedName("id")
	protected String tripId;

	@SerializedName("userId")
	protected String userId;

	@SerializedName("version")
	protected long version;

	@SerializedName("todayAlert")
	private Schedule todayAlert;

	@SerializedName("properties")
	private Map<String, String> properties;

	@SerializedName("locations")
	protected List<SavedLocation> locations;

	@SerializedName("routePreference")
	protected RoutePreference routePreference;

	@SerializedName("routeCriteria")
	protected int routeCriteria;

	/**
	 * Transient, so Gson skips it, and writeToParcel skips it too; equals and hashCode do include
	 * it.
	 */
	private transient ContactInfoCollection contactInfoCollection;

	/**
	 * Gives reflective creation the same defaults as the public constructor, with empty rather
	 * than null collections.
	 */
	private SavedTrip()
	{
		start = null;
		end = null;
		waypoints = new ArrayList<TripPoint>();
		alert = null;
		tripId = null;
		userId = null;
		version = 0;
		todayAlert = null;
		properties = new HashMap<String, String>();
		locations = new ArrayList<SavedLocation>();
		routePreference = defaultRoutePreference;
		routeCriteria = 0;
	}

	public SavedTrip(
			final TripPoint startPoint,
			final TripPoint endPoint,
			final List<TripPoint> waypointsArray,
			final Schedule alert)
	{
		this.start = startPoint;
		this.end = endPoint;
		// A null waypoint list becomes an empty one, so writeToParcel and clone can iterate it. A
		// non-null list is kept as passed, so later changes by the caller show up here.
		this.waypoints = (waypointsArray) != null ? waypointsArray : new ArrayList<TripPoint>();
		this.alert = alert;
		this.tripId = null;
		this.userId = null;
		this.version = 0;
		this.todayAlert = null;
		this.properties = new HashMap<String, String>();
		this.locations = new ArrayList<SavedLocation>();
		this.routePreference = defaultRoutePreference;
		this.routeCriteria = 0;
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them; a change to one side without the
	 * other makes every later field misread.
	 */
	protected SavedTrip(Parcel in)
	{
		tripId = in.readString();
		start = in.readParcelable(TripPoint.class.getClassLoader());
		end = in.readParcelable(TripPoint.class.getClassLoader());
		userId = in.readString();
		alert = in.readParcelable(Schedule.class.getClassLoader());
		todayAlert = in.readParcelable(Schedule.class.getClassLoader());

		properties = new HashMap<String, String>();
		// Properties arrive as a count followed by that many key/value string pairs.
		int propertiesCount = in.readInt();
		for (int i = 0; i < propertiesCount; i++)
		{
			final String key = in.readString();
			final String value = in.readString();
			properties.put(key, value);
		}

		waypoints = new ArrayList<TripPoint>();
		in.readTypedList(waypoints, TripPoint.CREATOR);

		version = in.readLong();

		locations = new ArrayList<SavedLocation>();
		in.readTypedList(locations, SavedLocation.CREATOR);

		// The stored int is an ordinal, so a value outside 0..1 throws
		// ArrayIndexOutOfBoundsException.
		routePreference = RoutePreference.values[in.readInt()];

		routeCriteria = in.readInt();
	}

	@Override
	public final int describeContents()
	{
		return 0;
	}

	@Override
	public final void writeToParcel(final Parcel dest, final int flags)
	{
		dest.writeString(tripId);
		dest.writeParcelable(start, flags);
		dest.writeParcelable(end, flags);
		dest.writeString(userId);
		dest.writeParcelable(alert, flags);
		dest.writeParcelable(todayAlert, flags);

		dest.writeInt(properties.size());
		for (Map.Entry<String, String> entry : properties.entrySet())
		{
			dest.writeString(entry.getKey());
			dest.writeString(entry.getValue());
		}

		dest.writeTypedList(waypoints);

		dest.writeLong(version);

		dest.writeTypedList(locations);

		// A null preference is sent as the FASTEST ordinal, so a parceled trip always reads back
		// with a non-null preference.
		dest.writeInt(routePreference != null ? routePreference.ordinal() : defaultRoutePreference.ordinal());
		dest.writeInt(routeCriteria);
	}

	@Override
	public final boolean equals(Object o)
	{
		if (this == o) return true;
		// Nested points, schedules and locations are compared through their own equals. Two alerts
		// whose start strings differ only by a trailing ".000Z" therefore still match.
		if (o == null || getClass() != o.getClass()) return false;
		final SavedTrip trip = (SavedTrip) o;
		return version == trip.version && routeCriteria == trip.routeCriteria &&
				(alert != null ? alert.equals(trip.alert) : trip.alert == null) &&
				(todayAlert != null ? todayAlert.equals(trip.todayAlert) : trip.todayAlert == null) &&
				(properties != null ? properties.equals(trip.properties) : trip.properties == null) &&
				(tripId != null ? tripId.equals(trip.tripId) : trip.tripId == null) &&
				(start != null ? start.equals(trip.start) : trip.start == null) &&
				(end != null ? end.equals(trip.end) : trip.end == null) &&
				(waypoints != null ? waypoints.equals(trip.waypoints) : trip.waypoints == null) &&
				(userId != null ? userId.equals(trip.userId) : trip.userId == null) &&
				(locations != null ? locations.equals(trip.locations) : trip.locations == null) &&
				routePreference == trip.routePreference &&
				(contactInfoCollection != null ?
						contactInfoCollection.equals(trip.contactInfoCollection) : trip.contactInfoCollection == null);
	}

	@Override
	public final int hashCode()
	{
		int result = alert != null ? alert.hashCode() : 0;
		result = 31 * result + (todayAlert != null ? todayAlert.hashCode() : 0);
		result = 31 * result + (properties != null ? properties.hashCode() : 0);
		result = 31 * result + (tripId != null ? tripId.hashCode() : 0);
		result = 31 * result + (start != null ? start.hashCode() : 0);
		result = 31 * result + (end != null ? end.hashCode() : 0);
		result = 31 * result + (waypoints != null ? waypoints.hashCode() : 0);
		result = 31 * result + (userId != null ? userId.hashCode() : 0);
		// Folds the 64-bit version into an int by XOR of its two halves; for version 5 the high
		// half is 0, so 5 is added in.
		result = 31 * result + (int) (version ^ (version >>> 32));
		result = 31 * result + (locations != null ? locations.hashCode() : 0);
		result = 31 * result + (routePreference != null ? routePreference.hashCode() : 0);
		result = 31 * result + routeCriteria;
		result = 31 * result + (contactInfoCollection != null ? contactInfoCollection.hashCode() : 0);
		return result;
	}

	@Override
	public final Object clone()
	{
		// Each nested value is cloned on its own, and a null start, end or alert stays null in the
		// copy.
		final TripPoint newStart = start != null ? (TripPoint) start.clone() : null;
		final TripPoint newEnd = end != null ? (TripPoint) end.clone() : null;

		// If waypoints is null, newWaypoints stays null and the constructor below turns it into an
		// empty list, so the copy never has null waypoints.
		final List<TripPoint> newWaypoints = waypoints != null ? new ArrayList<TripPoint>() : null;
		if (newWaypoints != null)
		{
			for (TripPoint tripPoint : waypoints)
			{
				newWaypoints.add((TripPoint) tripPoint.clone());
			}
		}

		// Each saved location is cloned in turn, so the copy and the original share no
		// SavedLocation instance.
		final List<SavedLocation> newLocations = locations != null ? new ArrayList<SavedLocation>() : null;
		if (newLocations != null)
		{
			for (SavedLocation location : locations)
			{
				newLocations.add((SavedLocation) location.clone());
			}
		}

		final Schedule newAlert = alert != null ? (Schedule) alert.clone() : null;
		final Schedule newTodayAlert = todayAlert != null ? (Schedule) todayAlert.clone() : null;

		final SavedTrip clone = new SavedTrip(newStart, newEnd, newWaypoints, newAlert);
		clone.tripId = tripId;
		clone.userId = userId;
		clone.version = version;
		clone.todayAlert = newTodayAlert;
		// The map is new, but its string keys and values are shared, which is enough because
		// strings are immutable.
		clone.properties = properties != null ? new HashMap<>(properties) : null;
		clone.locations = newLocations;
		clone.routePreference = routePreference;
		clone.routeCriteria = routeCriteria;

		return clone;
	}

	@Override
	public final String toString()
	{
		try
		{
			// Gson leaves out transient fields, so the JSON shows only the serialized state. Any
			// exception yields a message string instead of propagating.
			return new GsonBuilder().create().toJson(this);
		}
		catch (Exception e)
		{
			return String.format("Failed to serialize %s to JSON. Reason: %s.", getClass().getSimpleName(), e.toString());
		}
	}
}
