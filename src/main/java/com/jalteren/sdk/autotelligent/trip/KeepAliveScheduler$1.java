package com.jalteren.sdk.autotelligent.trip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keep-alive alarm receiver: on each tick, stops the alarm once no trip is active.
 */
final class KeepAliveScheduler$1 extends BroadcastReceiver {
	final KeepAliveScheduler scheduler;

	KeepAliveScheduler$1(KeepAliveScheduler keepAliveScheduler) {
		super();
		this.scheduler = keepAliveScheduler;
	}

    @Override
	public final void onReceive(final Context context, final Intent intent) {
		final KeepAliveScheduler keepAlive = scheduler;
		
		// keep the alarm only while a trip is still running
		final boolean continueSchedule = keepAlive.tripMonitor != null && keepAlive.tripMonitor.isTripActive();
		if (!continueSchedule) {
			keepAlive.cancelKeepAlive();
		}
	}
}
