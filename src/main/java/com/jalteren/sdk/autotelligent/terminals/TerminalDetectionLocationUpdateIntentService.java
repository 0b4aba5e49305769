/*
 * Receives fused location results through the PendingIntent set up by TerminalDetectionAggregator
 * and rebroadcasts them: the final entry of the batch goes out as the last location, then every
 * entry in order goes out as a historical location. Setting intent redelivery asks for an intent
 * to be delivered again if the process dies before it is handled.
 */
package com.jalteren.sdk.autotelligent.terminals;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.jalteren.sdk.utils.WakefulIntentService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TerminalDetectionLocationUpdateIntentService extends WakefulIntentService
{
	private static final Logger LOG = LoggerFactory.getLogger(TerminalDetectionLocationUpdateIntentService.class);

	public TerminalDetectionLocationUpdateIntentService()
	{
		super("TerminalDetectionLocationUpdateIntentService");
		this.setIntentRedelivery(true);
	}

	@Override
	public void doWakefulWork(Intent intent)
	{
		Context ctx = this.getApplicationContext();
		TerminalBroadcaster notifier = new TerminalBroadcaster(ctx);

		if (LocationResult.hasResult(intent))
		{
			LocationResult result = LocationResult.extractResult(intent);
			if (result != null)
			{
				int locationCount = result.c.size();
				// An empty batch gives no last location, and the loop below then sends nothing
				// either.
				Location cachedLocation = (locationCount == 0 ? null : result.c.get(locationCount - 1));
				if (cachedLocation != null)
				{
					notifier.broadcastLastLocation(cachedLocation);
				}

				for (Location location : result.c)
				{
					notifier.broadcastHistoricLocation(location);
				}
			}
		}
	}
}
