/*
 * Runs a background thread that turns location and geofence events into terminal detections. Once
 * its looper is ready, it builds a Handler, makes the GeofenceRegistrar report back here, gives
 * the registrar a PendingIntent for the update service, and registers receivers that post every
 * geofence transition and location broadcast as a message, so all handling runs one message at a
 * time on this thread. A location at least 500 m from the stored point registers a geofence there
 * under a fixed key. A dwell inside it is logged as a terminal and broadcast, each historical
 * location is logged and broadcast, and an exit queues the geofence for removal and forgets its
 * stored position. quit stops the looper and releases the registrations and the store.
 */
package com.jalteren.sdk.autotelligent.terminals;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.google.android.gms.location.Geofence;
import com.jalteren.sdk.geolocation.GeofenceBroadcaster;
import com.jalteren.sdk.geolocation.LocationBroadcastReceiver;
import com.jalteren.sdk.geolocation.LocationUpdateListener;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TerminalDetectionAggregator extends HandlerThread implements GeofenceRegistrar.ReadyListener
{
	private static final Logger LOG = LoggerFactory.getLogger(TerminalDetectionAggregator.class);

	/**
	 * Ten minutes is 600,000 ms and five minutes is 300,000 ms; both fit in an int, so the casts
	 * keep the exact values.
	 */
	private static final int MAX_TIME_IN_GEOFENCE = (int) TimeUnit.MINUTES.toMillis(10);
	private static final int GEOFENCE_IN_MS = (int) TimeUnit.MINUTES.toMillis(5);

	/**
	 * Codes for the Handler's switch; each receiver posts its Location under one of them, and any
	 * other code falls to the default branch and is ignored.
	 */
	private static final int MSG_LOCATION_CHANGE = 1;
	private static final int MSG_HISTORICAL_LOCATION_CHANGE = 2;
	private static final int MSG_ENTER = 3;
	private static final int MSG_DWELL = 4;
	private static final int MSG_EXIT = 5;

	/**
	 * Radius of terminal (meters).
	 */
	private static final float TERMINAL_RADIUS = 300.0f;

	/**
	 * Radius to exclude (duplicate) locations.
	 */
	private static final int EXCLUSION_RADIUS = 500;

	/**
	 * One key names the geofence built in handleLocation, selects it for removal on exit, and
	 * registers and unregisters the enter, dwell and exit receivers.
	 */
	private static final String GEOLOCATION_MANAGER_KEY = "com.jalteren.sdk.terminals.TERMINAL_DETECTION_GEOFENCE";


	/**
	 * Event mechanism between the location providers (GoogleApi / Broadcast)
	 */
	final TerminalBroadcaster notifier;

	final GeofenceRegistrar geofenceController;
	private final GeofenceBroadcaster geolocationManager;

	final LastLocationStore lastLocationStore;
	final LocationLogStore store;

	/**
	 * The package constructor builds every collaborator from the context; the private one takes
	 * them ready-made and names the thread.
	 */
	TerminalDetectionAggregator(Context context)
	{
		this(
				new GeofenceRegistrar(context),
				new TerminalBroadcaster(context),
				new GeofenceBroadcaster(context),
				new LocationLogStore(context),
				new LastLocationStore(context));
	}

	private TerminalDetectionAggregator(
			GeofenceRegistrar geofenceController,
			TerminalBroadcaster notifier,
			GeofenceBroadcaster geolocationManager,
			LocationLogStore store,
			LastLocationStore lastLocationStore)
	{
		// Background priority keeps this thread's work from competing with the UI thread.
		super("TerminalDetectionAggregator", Process.THREAD_PRIORITY_BACKGROUND);

		this.geofenceController = geofenceController;
		this.notifier = notifier;
		this.geolocationManager = geolocationManager;
		this.store = store;
		this.lastLocationStore = lastLocationStore;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onLooperPrepared()
	{
		super.onLooperPrepared();

		// The Handler is built here because the looper exists only once the thread has started,
		// and it must exist before the receivers below post to it.
		final Handler handler = new Handler(this.getLooper())
		{
			@Override
			public final void handleMessage(Message msg)
			{
				Location location = (Location) msg.obj;

				switch (msg.what)
				{
					case MSG_LOCATION_CHANGE:
					{
						// The stored point is compared with the new one and the distance is
						// truncated to whole metres. For example, 499.9 m becomes 499 and is
						// ignored, while 650 m moves the geofence; with no stored point, any
						// location is used.
						if (lastLocationStore.hasLastLocation())
						{
							Location cachedLocation = lastLocationStore.getLastLocation();
							if ((int) cachedLocation.distanceTo(location) >= EXCLUSION_RADIUS)
							{
								// far enough from the watched location, move the geofence
								handleLocation(location);
							}
						}
						else
						{
							// we don't have one? jam it on down
							handleLocation(location);
						}
					}
					break;

					case MSG_HISTORICAL_LOCATION_CHANGE:
					{
						// The location is stored with the terminal flag false before the null
						// check, so insertLocation is called even for a null location; only the
						// broadcast is skipped.
						store.insertLocation(location, false);

						// notify others about the historical location
						TerminalBroadcaster notifier = TerminalDetectionAggregator.this.notifier;
						if (null != location)
						{
							Intent intent = TerminalBroadcaster.createMessageIntent(TerminalDetectionMessages.MSG_HISTORICAL_LOCATION_CHANGE);
							intent.putExtra(TerminalDetectionMessages.EXTRA_LOCATION, location);
							notifier.broadcastManager.sendBroadcast(intent);
						}
					}
					break;

					case MSG_ENTER:
					{
						// Entering only calls the empty onIdle hook; detection waits for the dwell
						// transition.
						TerminalDetectionAggregator.onIdle();
					}
					break;

					case MSG_DWELL:
					{
						// this will add to the terminal store on the server
						store.insertLocation(location, true);

						// and notify others that we're here
						TerminalBroadcaster notifier = TerminalDetectionAggregator.this.notifier;
						if (null != location)
						{
							Intent intent = TerminalBroadcaster.createMessageIntent(TerminalDetectionMessages.MSG_TERMINAL_DETECTED);
							intent.putExtra(TerminalDetectionMessages.EXTRA_LOCATION, location);
							notifier.broadcastManager.sendBroadcast(intent);
						}
					}
					break;

					case MSG_EXIT:
					{
						// ensure we are being watched in the case we left the watched geofence
						TerminalDetectionAggregator aggregator = TerminalDetectionAggregator.this;
						GeofenceRegistrar controller = aggregator.geofenceController;
						// The key is queued in geofenceIdsToRemove first; removeGeofences runs on
						// only one branch of the client check, and on the other the id stays
						// queued in the list.
						controller.geofenceIdsToRemove.add(GEOLOCATION_MANAGER_KEY);

						if (!controller.apiClient.e())
						{
							controller.apiClient.d();
						}
						else
						{
							controller.removeGeofences();
						}

						// invalidate the last geofence location
						aggregator.lastLocationStore
								.editor
								.remove("last_geofence_latitude")
								.remove("last_geofence_longitude")
								.apply();
					}
					break;

					default:
						break;
				}
			}
		};

		// register the receivers for geofence and historical updates
		GeofenceRegistrar controller = this.geofenceController;
		// Setting the listener is how the registrar reaches onReady on this object.
		controller.listener = this;
		// The PendingIntent is created only once; FLAG_UPDATE_CURRENT reuses any existing intent
		// for the same request code and replaces its extras, and it targets the service that
		// rebroadcasts location results.
		if (controller.pendingIntent == null)
		{
			controller.pendingIntent = PendingIntent.getService(
					controller.context,
					545499232,
					new Intent(controller.context, TerminalDetectionLocationUpdateIntentService.class),
					PendingIntent.FLAG_UPDATE_CURRENT);
		}

		if (!controller.apiClient.e() && !controller.apiClient.f())
		{
			controller.apiClient.b();
		}
		else
		{
			controller.startUpdates();
		}

		// find the geolocation using geofences
		this.geolocationManager.registerEnterReceiver(GEOLOCATION_MANAGER_KEY, new LocationBroadcastReceiver()
		{
			@Override
			public final void onLocation(Location location)
			{
				Message.obtain(handler, MSG_ENTER, location).sendToTarget();
			}
		});

		this.geolocationManager.registerDwellReceiver(GEOLOCATION_MANAGER_KEY, new LocationBroadcastReceiver()
		{
			@Override
			public final void onLocation(Location location)
			{
				Message.obtain(handler, MSG_DWELL, location).sendToTarget();
			}
		});

		this.geolocationManager.registerExitReceiver(GEOLOCATION_MANAGER_KEY, new LocationBroadcastReceiver()
		{
			@Override
			public final void onLocation(Location location)
			{
				Message.obtain(handler, MSG_EXIT, location).sendToTarget();
			}
		});

		// watch for location changes
		this.notifier.registerLastLocationReceiver(new LocationUpdateListener()
		{
			@Override
			public void onLocationChanged(Location location)
			{
				Message.obtain(handler, MSG_LOCATION_CHANGE, location).sendToTarget();
			}
		});

		this.notifier.registerHistoricLocationReceiver(new LocationUpdateListener()
		{
			@Override
			public void onLocationChanged(Location location)
			{
				Message.obtain(handler, MSG_HISTORICAL_LOCATION_CHANGE, location).sendToTarget();
			}
		});
	}

	/**
	 * Runs when the registrar reports it is ready; if a point is stored, handleLocation registers
	 * the geofence there again and rewrites the same point.
	 */
	@Override
	public final void onReady()
	{
		if (this.lastLocationStore.hasLastLocation())
		{
			Location last = this.lastLocationStore.getLastLocation();

			// ensure we are being watched
			this.handleLocation(last);
		}
	}

	/**
	 * Saves the centre as floats, which keeps a coordinate near 52 degrees to about five decimal
	 * places, under a metre. It then builds a circular geofence of TERMINAL_RADIUS metres with
	 * expiration Long.MAX_VALUE and adds it to the registrar's list.
	 */
	final void handleLocation(Location location)
	{
		// remember the location of the geofence
		if (location != null)
		{
			this.lastLocationStore.editor
					.putFloat("last_geofence_latitude", (float) location.getLatitude())
					.putFloat("last_geofence_longitude", (float) location.getLongitude())
					.apply();
		}

		// build the geofence
		Geofence.Builder builder = new Geofence.Builder();
		builder.a = GEOLOCATION_MANAGER_KEY;
		Geofence.Builder regionBuilder = builder
				.setCircularRegion(location.getLatitude(), location.getLongitude(), TERMINAL_RADIUS)
				.setExpirationDuration(Long.MAX_VALUE);
		// dwell and exit transitions
		regionBuilder.b = 6;
		regionBuilder.d = MAX_TIME_IN_GEOFENCE;
		regionBuilder.c = GEOFENCE_IN_MS;
		Geofence geofence = regionBuilder.build();

		// register the geofence
		GeofenceRegistrar controller = this.geofenceController;
		controller.geofences.add(geofence);
		// registerGeofences runs on only one branch of the client check; on the other, the
		// geofence stays in the registrar's list.
		if (!controller.apiClient.e())
		{
			controller.apiClient.d();
		}
		else
		{
			controller.registerGeofences();
		}
		Integer.valueOf(300);
	}

	static void onIdle()
	{
	}

	/**
	 * On API 18 and later, quitSafely lets messages already queued run before the looper stops,
	 * while quit drops them. Location updates for the PendingIntent built in onLooperPrepared are
	 * then removed, the three receivers are unregistered and the store is closed.
	 */
	@TargetApi(18)
	@Override
	public boolean quit()
	{
		// Let's ensure we quit preventing the messages from being processed
		// We ensure quitSafely is available starting api 18
		boolean quit = (Build.VERSION.SDK_INT >= 18) ? super.quitSafely() : super.quit();

		// Shutdown any new initialized resources
		GeofenceRegistrar controller = this.geofenceController;
		if (controller.apiClient.e())
		{
			com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(controller.apiClient, controller.pendingIntent);
			controller.apiClient.c();
		}
		this.geolocationManager.unregisterEnterReceiver(GEOLOCATION_MANAGER_KEY);
		this.geolocationManager.unregisterDwellReceiver(GEOLOCATION_MANAGER_KEY);
		this.geolocationManager.unregisterExitReceiver(GEOLOCATION_MANAGER_KEY);
		this.store.close();

		// Return the result
		return quit;
	}
}
