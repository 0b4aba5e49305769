/*
 * Starts and stops terminal detection as a pair: the TerminalDetectionAggregator and the hourly
 * sync task from TerminalSyncScheduler. start does nothing unless coarse or fine location
 * permission is granted, and both start and shutdown act only according to whether the aggregator
 * reports itself alive.
 */
package com.jalteren.sdk.autotelligent.terminals;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;

import com.jalteren.sdk.Shutdownable;
import com.jalteren.sdk.utils.Security;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TerminalDetector implements Shutdownable
{
	@NonNull private static final Logger log = LoggerFactory.getLogger(TerminalDetector.class);
	@NonNull private final Context context;
	@NonNull private final TerminalSyncScheduler syncScheduler;
	@NonNull private final TerminalDetectionAggregator detectionThread;

	public TerminalDetector(@NonNull final Context context)
	{
		this(context, new TerminalSyncScheduler(context), new TerminalDetectionAggregator(context));
	}

	private TerminalDetector(@NonNull final Context context,
	                         @NonNull final TerminalSyncScheduler syncScheduler,
	                         @NonNull final TerminalDetectionAggregator detectionThread)
	{
		this.context = context;
		this.syncScheduler = syncScheduler;
		this.detectionThread = detectionThread;
	}

	public void start()
	{
		// Only the location permissions are checked here,
		// not whether location services are enabled on the device.
		final boolean hasPermission =
				Security.hasPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) ||
				Security.hasPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION);

		if (hasPermission)
		{
			// The isAlive check keeps a repeated start call from starting the aggregator and
			// scheduling sync a second time.
			if (!this.detectionThread.isAlive())
			{
				this.detectionThread.start();
				this.syncScheduler.schedule();
			}
		}
	}

	@Override
	public void shutdown()
	{
		// The sync task is cancelled only when the aggregator was alive, which keeps both parts
		// stopping together.
		if (this.detectionThread.isAlive())
		{
			this.detectionThread.quit();
			this.syncScheduler.cancel();
		}
	}
}
