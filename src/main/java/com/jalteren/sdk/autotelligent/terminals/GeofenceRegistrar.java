/*
 * Queues geofences to add and geofence ids to remove, and submits both to the Google Play services
 * location APIs once the GoogleApiClient it builds reports a connection. The constructor registers
 * this object as the client's connection and failure callback and prepares one LocationRequest.
 * onConnected calls startUpdates, which requests location updates, drains the add queue, then
 * drains the remove queue, and finally notifies the optional ReadyListener. Other threads may fill
 * the two copy-on-write queues at any time. The synchronized drain methods work on snapshots and
 * remove only what they submitted, so entries added during a drain wait for the next startUpdates
 * call.
 */
package com.jalteren.sdk.autotelligent.terminals;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.jalteren.sdk.geolocation.GeofenceIntentService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class GeofenceRegistrar implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener
{
	protected static final Logger log = LoggerFactory.getLogger(GeofenceRegistrar.class);

	/**
	 * Called at the end of a startUpdates pass that got past the client check, after queued adds
	 * and removals have been submitted.
	 */
	interface ReadyListener
	{
		void onReady();
	}

	/**
	 * Both intervals are computed as long milliseconds and narrowed to int: 60 s gives 60000 and
	 * 300 s gives 300000, well inside int range.
	 */
	private static final int LOCATION_INTERVAL_MS = (int) TimeUnit.SECONDS.toMillis(60L);
	private static final int MAX_INTERVAL_MS = (int) TimeUnit.SECONDS.toMillis(300L);
	final Context context;
	final GoogleApiClient apiClient;
	/**
	 * Geofences waiting to be added, drained by registerGeofences; copy-on-write lets other
	 * threads append while a drain iterates its own snapshot.
	 */
	final CopyOnWriteArrayList<Geofence> geofences = new CopyOnWriteArrayList<Geofence>();
	/**
	 * Request ids waiting for removal, drained in one batch by removeGeofences.
	 */
	final CopyOnWriteArrayList<String> geofenceIdsToRemove = new CopyOnWriteArrayList<String>();

	ReadyListener listener;
	/**
	 * Passed as the target of the location update request in startUpdates; it is separate from the
	 * per-geofence PendingIntents built in registerGeofences.
	 */
	PendingIntent pendingIntent;
	private final LocationRequest locationRequest;

	GeofenceRegistrar(final Context context)
	{
		this.context = context;
		this.apiClient = new GoogleApiClient.Builder(context)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();

		// Create the LocationRequest object
		this.locationRequest = LocationRequest.create();

		// Use balanced power accuracy
		this.locationRequest.a(102);

		// Set the update interval to 1 minute
		this.locationRequest.a((long) LOCATION_INTERVAL_MS);

		// check and apply the 5 minute interval limit
		LocationRequest.c(MAX_INTERVAL_MS);
		this.locationRequest.i = MAX_INTERVAL_MS;
	}

	@Override
	public void onConnected(final Bundle bundle)
	{
		// Connecting is what triggers the first submission of anything queued before the client
		// was ready.
		this.startUpdates();
	}

	@Override
	public void onConnectionSuspended(final int cause)
	{
	}

	@Override
	public void onConnectionFailed(final ConnectionResult result)
	{
	}

	final synchronized void startUpdates()
	{
		// Nothing is submitted and the listener is not called unless this check on apiClient
		// passes; queued items then stay queued until a later call.
		if (this.apiClient.e())
		{
			LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, this.locationRequest, this.pendingIntent);

			// Within one pass, adds are submitted before removals, so an id queued in both lists
			// is sent for adding first and then for removal.
			this.registerGeofences();
			this.removeGeofences();

			if (this.listener != null)
			{
				this.listener.onReady();
			}
		}
	}

	/**
	 * Each geofence gets its own request and PendingIntent. The submitted geofences are taken off the
	 * queue after submitting, without waiting for results.
	 */
	final synchronized void registerGeofences()
	{
		if (!this.geofences.isEmpty())
		{
			// Works on a snapshot so that removeAll below takes off only geofences that were
			// actually submitted; one appended after the copy stays queued.
			final List<Geofence> queued = new ArrayList<Geofence>(this.geofences);
			for (final Geofence geofence : queued)
			{
				final GeofencingRequest request = new GeofencingRequest.Builder()
						// trigger initially when the device dwells inside the geofence.
						.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL)
						// add the geofence.
						.addGeofences(Collections.singletonList(geofence))
						.build();

				final Intent intent = new Intent(this.context, GeofenceIntentService.class);

				// The request id's hashCode is used as the request code, so each distinct id
				// normally gets its own PendingIntent; ids with equal hash codes share one, and
				// FLAG_UPDATE_CURRENT then reuses the existing one.
				final PendingIntent pendingIntent = PendingIntent.getService(this.context, geofence.getRequestId().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

				// geo-fence object is created, send in a request to register it.
				final PendingResult result = LocationServices.GeofencingApi.addGeofences(this.apiClient, request, pendingIntent);
				result.setResultCallback(new ResultCallback()
				{
					@Override
					public void onResult(final Result result)
					{
					}
				});
			}

			// removeAll drops every queued element equal to one in the snapshot, including
			// duplicates that were queued twice.
			this.geofences.removeAll(queued);
		}
	}

	final synchronized void removeGeofences()
	{
		if (!this.geofenceIdsToRemove.isEmpty())
		{
			// A single batched call covers every id in the snapshot; the isEmpty guard keeps an
			// empty list from reaching the API.
			final List<String> removedIds = new ArrayList<String>(this.geofenceIdsToRemove);
			final PendingResult result = LocationServices.GeofencingApi.removeGeofences(this.apiClient, removedIds);
			result.setResultCallback(new ResultCallback()
			{
				@Override
				public void onResult(final Result result)
				{
				}
			});

			// Ids queued while the request was being built stay queued for the next pass.
			this.geofenceIdsToRemove.removeAll(removedIds);
		}
	}
}
