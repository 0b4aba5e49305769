/*
 * Publishes last and historic locations as in-process broadcasts through LocalBroadcastManager and
 * turns incoming ones back into LocationUpdateListener calls. Each broadcast carries the Location
 * under the "location" extra, and each receiver reads that same extra. At most one receiver per
 * action is kept, because registering again first unregisters the previous receiver.
 * createMessageIntent builds an intent on the terminals message action with an int under the
 * "_message" extra, but does not send it.
 */
package com.jalteren.sdk.autotelligent.terminals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.jalteren.sdk.geolocation.LocationUpdateListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TerminalBroadcaster
{
	private static final Logger log = LoggerFactory.getLogger(TerminalBroadcaster.class);

	/**
	 * These action strings serve as both the broadcast action and the receiver filter; changing
	 * only one side stops delivery.
	 */
	static final String BROADCAST_LAST_LOCATION = "com.jalteren.sdk.terminals.LAST_LOCATION";
	static final String BROADCAST_HISTORIC_LOCATION = "com.jalteren.sdk.terminals.HISTORIC_LOCATION";
	static final String BROADCAST_TERMINALS_MESSAGE = "com.jalteren.sdk.autotelligent.terminals.MESSAGE";
	static final String BROADCAST_EXTRA_LOCATION = "location";
	static final String BROADCAST_EXTRA_MESSAGE = "_message";

	LocalBroadcastManager broadcastManager;
	private BroadcastReceiver lastLocationReceiver;
	private BroadcastReceiver historicLocationReceiver;

	TerminalBroadcaster(final Context context)
	{
		this.broadcastManager = LocalBroadcastManager.getInstance(context);
	}

	public final synchronized void broadcastLastLocation(final Location location)
	{
		final Intent intent = new Intent(BROADCAST_LAST_LOCATION);
		intent.putExtra(BROADCAST_EXTRA_LOCATION, location);
		// Delivery reaches only receivers registered with this process's LocalBroadcastManager,
		// never other apps.
		this.broadcastManager.sendBroadcast(intent);
	}

	public final synchronized void broadcastHistoricLocation(final Location location)
	{
		final Intent intent = new Intent(BROADCAST_HISTORIC_LOCATION);
		intent.putExtra(BROADCAST_EXTRA_LOCATION, location);
		this.broadcastManager.sendBroadcast(intent);
	}

	@SuppressWarnings("unused")
	public final synchronized void registerLastLocationReceiver(final LocationUpdateListener listener)
	{
		// Replacing instead of adding keeps one listener per action; without the unregister,
		// earlier listeners would keep receiving every broadcast.
		if (this.lastLocationReceiver != null)
		{
			this.broadcastManager.unregisterReceiver(this.lastLocationReceiver);
			this.lastLocationReceiver = null;
		}

		this.lastLocationReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(final Context context, final Intent intent)
			{
				final Location location = intent.getParcelableExtra(TerminalBroadcaster.BROADCAST_EXTRA_LOCATION);
				// The listener runs on the thread LocalBroadcastManager delivers on, which for
				// sendBroadcast is the main thread.
				listener.onLocationChanged(location);
			}
		};

		final IntentFilter locationFilter = new IntentFilter(TerminalBroadcaster.BROADCAST_LAST_LOCATION);
		this.broadcastManager.registerReceiver(this.lastLocationReceiver, locationFilter);
	}

	public final synchronized void registerHistoricLocationReceiver(final LocationUpdateListener listener)
	{
		// Same replace-then-register rule as for last locations, applied to the historic action.
		if (this.historicLocationReceiver != null)
		{
			this.broadcastManager.unregisterReceiver(this.historicLocationReceiver);
			this.historicLocationReceiver = null;
		}

		this.historicLocationReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(final Context context, final Intent intent)
			{
				final Location location = intent.getParcelableExtra(TerminalBroadcaster.BROADCAST_EXTRA_LOCATION);
				listener.onLocationChanged(location);
			}
		};

		final IntentFilter locationFilter = new IntentFilter(TerminalBroadcaster.BROADCAST_HISTORIC_LOCATION);
		this.broadcastManager.registerReceiver(this.historicLocationReceiver, locationFilter);
	}

	/**
	 * Only the int code travels with the intent: createMessageIntent(3) yields an intent whose
	 * "_message" extra is 3.
	 */
	static Intent createMessageIntent(int message)
	{
		final Intent intent = new Intent(BROADCAST_TERMINALS_MESSAGE);
		intent.putExtra(BROADCAST_EXTRA_MESSAGE, message);
		return intent;
	}
}
