/*
 * Schedules and cancels one periodic GCM Network Manager task that runs TerminalDetectionSyncTask
 * through SyncTaskService, tagged with that task class's name. schedule builds the PeriodicTask
 * with a one-hour period and keeps it; cancel uses the same tag and service class, and acts only
 * when a task has been kept.
 */
package com.jalteren.sdk.autotelligent.terminals;

import android.content.Context;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.PeriodicTask;
import com.jalteren.sdk.transport.SyncTaskService;
import com.jalteren.sdk.utils.GcmNetworkManagerWrapper;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TerminalSyncScheduler
{
	private static final Logger log = LoggerFactory.getLogger(TerminalSyncScheduler.class);

	/**
	 * One hour, that is 3600 seconds.
	 */
	static final long SYNC_PERIOD_SECONDS = TimeUnit.HOURS.toSeconds(1);

	final GcmNetworkManagerWrapper scheduler;
	final Class<? extends GcmTaskService> serviceClass;
	PeriodicTask task;

	@SuppressWarnings("unchecked")
	TerminalSyncScheduler(final Context context)
	{
		this(new GcmNetworkManagerWrapper(context), SyncTaskService.class);
	}

	private TerminalSyncScheduler(final GcmNetworkManagerWrapper scheduler,
	                              final Class<? extends GcmTaskService> serviceClass)
	{
		this.scheduler = scheduler;
		this.serviceClass = serviceClass;
	}

	final void schedule()
	{
		final PeriodicTask.Builder builder = new PeriodicTask.Builder()
				.setTag(TerminalDetectionSyncTask.class.getName())
				.setService(this.serviceClass)
				.setExtras(SyncTaskService.getExtrasBundle(TerminalDetectionSyncTask.class));
		// period in seconds
		builder.a = SYNC_PERIOD_SECONDS;
		this.task = builder.a(true).a().d().c().e();
		this.scheduler.schedule(this.task);
	}

	final void cancel()
	{
		if (this.task != null)
		{
			// Cancellation matches by tag and service class rather than by the stored task object,
			// so it targets whatever was scheduled under TerminalDetectionSyncTask's name.
			this.scheduler.cancelTask(TerminalDetectionSyncTask.class.getName(), this.serviceClass);
			// Clearing the field turns a second cancel call into a no-op.
			this.task = null;
		}
	}
}
