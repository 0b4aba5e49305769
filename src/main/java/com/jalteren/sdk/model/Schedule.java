/*
 * Describes when a trip alert fires: a start time held as a UTC date string, a minute of the day,
 * a set of weekdays numbered 1 to 7, notification windows in minutes, and arrival, enabled and
 * recurring flags. For JSON, DaysOfWeekTypeAdapter turns the weekday set into seven 0/1 flags. For
 * Parcels, writeToParcel and the Parcel constructor exchange the same fields in one fixed order.
 * equals and hashCode both run localStartTime through parseDate, so two schedules match when their
 * start times name the same instant even if the strings differ.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Schedule implements Parcelable, Cloneable
{
	public static final Creator<Schedule> CREATOR = new Creator<Schedule>()
	{
		@Override
		public final Schedule createFromParcel(final Parcel in)
		{
			return new Schedule(in);
		}

		@Override
		public final Schedule[] newArray(final int size)
		{
			return new Schedule[size];
		}
	};
	private static final class DaysOfWeekTypeAdapter extends TypeAdapter<Collection<Integer>>
	{
		/**
		 * Day numbers by position: index 0 holds day 1 and index 6 holds day 7, shared by write
		 * and read.
		 */
		private static final Integer[] DAYS_OF_WEEK = new Integer[] {1, 2, 3, 4, 5, 6, 7};
		@Override
		public final void write(final JsonWriter writer, final Collection<Integer> days) throws IOException
		{
			if (days == null)
			{
				writer.nullValue();
			}
			else
			{
				writer.beginArray();
				for (int i = 0; i < 7; i++)
				{
					// Each of the seven slots gets 1 when that day is present; for days {2, 4} the
					// output is [0,1,0,1,0,0,0]. Numbers outside 1 to 7 are dropped, and
					// duplicates collapse into one flag.
					writer.value(days.contains(DAYS_OF_WEEK[i]) ? 1 : 0);
				}
				writer.endArray();
			}
		}

		@Override
		public final Collection<Integer> read(final JsonReader in) throws IOException
		{
			Collection<Integer> days = null;
			if (in.peek() == JsonToken.NULL)
			{
				in.nextNull();
			}
			else
			{
				days = new ArrayList<>();
				in.beginArray();
				// Reads exactly seven numbers, so a shorter or longer array makes the reader
				// throw. Any nonzero value marks the day, and the result comes out in ascending
				// day order.
				for (int i = 0; i < 7; i++)
				{
					if (in.nextInt() != 0)
					{
						days.add(DAYS_OF_WEEK[i]);
					}
				}
				in.endArray();
			}
			return days;
		}
	}

	@SerializedName("arrivalAlert")
	private boolean arrivalAlert;

	@SerializedName("alertEnabled")
	private boolean alertEnabled;

	@SerializedName("localStartTime")
	private String localStartTime;

	/**
	 * Not set by the private constructor, so it stays at the int default of 0 until JSON or a
	 * Parcel supplies it.
	 */
	@SerializedName("minuteOfTheDay")
	private int minuteOfTheDay;

	@JsonAdapter(DaysOfWeekTypeAdapter.class)
	@SerializedName("daysOfTheWeek")
	private Collection<Integer> daysOfWeek;

	@SerializedName("notificationWindowInMinutes")
	private List<Integer> notificationWindowInMinutes;

	@SerializedName("isRecurring")
	private boolean recurring;

	/**
	 * Starts notificationWindowInMinutes as an empty list, while daysOfWeek stays null.
	 */
	private Schedule()
	{
		arrivalAlert = false;
		alertEnabled = false;
		localStartTime = null;
		daysOfWeek = null;
		notificationWindowInMinutes = new ArrayList<>();
		recurring = false;
	}

	protected Schedule(Parcel in)
	{
		arrivalAlert = in.readByte() != 0;
		alertEnabled = in.readByte() != 0;
		localStartTime = in.readString();
		minuteOfTheDay = in.readInt();

		// An empty or missing array leaves daysOfWeek null, so a schedule parceled with an empty
		// day set comes back with null instead.
		int[] daysOfWeekAsArray = in.createIntArray();
		if (daysOfWeekAsArray != null && daysOfWeekAsArray.length > 0)
		{
			this.daysOfWeek = new ArrayList<Integer>();
			for (int day : daysOfWeekAsArray)
			{
				this.daysOfWeek.add(day);
			}
		}
		this.notificationWindowInMinutes = new ArrayList<Integer>();
		// A null class loader is enough here because the list holds only Integer values.
		in.readList(this.notificationWindowInMinutes, null);
		recurring = in.readByte() != 0;
	}

	@Override
	public final int describeContents()
	{
		return 0;
	}

	@Override
	public final void writeToParcel(final Parcel dest, final int flags)
	{
		dest.writeByte((byte) (arrivalAlert ? 1 : 0));
		dest.writeByte((byte) (alertEnabled ? 1 : 0));
		dest.writeString(localStartTime);
		dest.writeInt(minuteOfTheDay);

		// Null and empty day sets are both sent as a null array, matching how the Parcel
		// constructor reads them back.
		boolean daysOfWeekAreDefined = daysOfWeek != null && daysOfWeek.size() > 0;
		int[] daysOfWeekAsArray = daysOfWeekAreDefined ? new int[daysOfWeek.size()] : null;
		if (daysOfWeekAreDefined)
		{
			// toArray fixes one iteration order, so each Integer is unboxed into the int array at
			// the same index.
			Integer[] daysOfWeekAsObjectArray = daysOfWeek.toArray(new Integer[daysOfWeek.size()]);

			for (int i = 0; i < daysOfWeek.size(); i++)
			{
				daysOfWeekAsArray[i] = daysOfWeekAsObjectArray[i];
			}
		}

		dest.writeIntArray(daysOfWeekAsArray);
		dest.writeList(notificationWindowInMinutes);
		dest.writeByte((byte) (recurring ? 1 : 0));
	}

	private static Date parseDate(final String isoDate)
	{
		if (!TextUtils.isEmpty(isoDate))
		{
			final String dateStr;
			// A trailing ".000Z" is cut before parsing. Other text after the seconds is ignored by
			// DateFormat.parse, which need not consume the whole string.
			if (isoDate.endsWith(".000Z"))
			{
				dateStr = isoDate.substring(0, isoDate.length() - 5);
			}
			else
			{
				dateStr = isoDate;
			}

			// time should be formatted in `yyyy-MM-dd'T'HH:mm:ss` zulu format.
			try
			{
				DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
				formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
				// Strict parsing makes out-of-range fields such as month 13 fail and return null
				// instead of rolling over.
				formatter.setLenient(false);
				return formatter.parse(dateStr);
			}
			catch (ParseException pe)
			{
				// Invalid dates are treated as missing.
				return null;
			}
		}

		return null;
	}

	@Override
	public final boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final Schedule schedule = (Schedule) o;

		return arrivalAlert == schedule.arrivalAlert &&
				alertEnabled == schedule.alertEnabled &&
	            minuteOfTheDay == schedule.minuteOfTheDay &&
	            (parseDate(localStartTime) != null ?
						parseDate(localStartTime).equals(parseDate(schedule.localStartTime)) :
						parseDate(schedule.localStartTime) == null) &&
	            (daysOfWeek != null ? daysOfWeek.equals(schedule.daysOfWeek) : schedule.daysOfWeek == null) &&
	            (notificationWindowInMinutes != null ?
						notificationWindowInMinutes.equals(schedule.notificationWindowInMinutes) :
						schedule.notificationWindowInMinutes == null) &&
	            (recurring == schedule.recurring);
	}

	@Override
	public final int hashCode()
	{
		int result = arrivalAlert ? 1 : 0;
		result = 31 * result + (alertEnabled ? 1 : 0);
		result = 31 * result + (parseDate(localStartTime) != null ? parseDate(localStartTime).hashCode() : 0);
		result = 31 * result + minuteOfTheDay;
		result = 31 * result + (daysOfWeek != null ? daysOfWeek.hashCode() : 0);
		result = 31 * result + (notificationWindowInMinutes != null ? notificationWindowInMinutes.hashCode() : 0);
		result = 31 * result + (recurring ? 1 : 0);
		return result;
	}

	@Override
	protected final Object clone()
	{
		final Schedule clone = new Schedule();

		clone.arrivalAlert = arrivalAlert;
		// Strings are immutable, so the copy shares localStartTime directly.
		clone.localStartTime = localStartTime != null ? localStartTime : null;
		clone.minuteOfTheDay = minuteOfTheDay;
		clone.daysOfWeek = daysOfWeek != null ? new ArrayList<Integer>(daysOfWeek) : null;
		clone.alertEnabled = alertEnabled;
		// A null window list comes out as an empty list in the copy.
		clone.notificationWindowInMinutes = new ArrayList<Integer>();
		if (notificationWindowInMinutes != null)
		{
			clone.notificationWindowInMinutes.addAll(notificationWindowInMinutes);
		}
		clone.recurring = recurring;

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
