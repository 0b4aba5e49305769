/*
 * Reads the last stored geofence position from app-private SharedPreferences and turns it into a
 * Location, or null when none is stored.
 */
package com.jalteren.sdk.autotelligent.terminals;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LastLocationStore
{
	private static final Logger log = LoggerFactory.getLogger(LastLocationStore.class);

	private SharedPreferences preferences;
	SharedPreferences.Editor editor;

	@SuppressLint("CommitPrefEdits")
	LastLocationStore(Context context)
	{
		this.preferences = context.getSharedPreferences(
				"com.jalteren.sdk.autotelligent.terminals.local",
				Context.MODE_PRIVATE);

		// One Editor is created up front and kept for other code in the package; nothing is
		// written through it here.
		this.editor = this.preferences.edit();
	}

	public final Location getLastLocation()
	{
		// NaN marks a missing key: a stored pair such as 10.5 / 20.25 yields a Location, while a
		// missing value for either key yields null. Values are stored as floats, so only float
		// precision survives.
		final float latitude = this.preferences.getFloat("last_geofence_latitude", Float.NaN);
		final float longitude = this.preferences.getFloat("last_geofence_longitude", Float.NaN);

		if (!Float.isNaN(latitude) && !Float.isNaN(longitude))
		{
			// Only latitude and longitude are set; time, accuracy and the other fields keep their
			// Location defaults.
			final Location lastLocation = new Location("terminals");
			lastLocation.setLatitude(latitude);
			lastLocation.setLongitude(longitude);

			return lastLocation;
		}

		return null;
	}

	public final boolean hasLastLocation()
	{
		return this.getLastLocation() != null;
	}
}
