/*
 * Manages a repeating keep-alive alarm through AlarmManager. A broadcast PendingIntent with a
 * fixed action and request code identifies the alarm. Each time the alarm is delivered, the nested
 * receiver cancels it unless the trip monitor reports an active trip.
 */
package com.jalteren.sdk.autotelligent.trip;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class KeepAliveScheduler {
    protected static final Logger log = LoggerFactory.getLogger(KeepAliveScheduler.class);

    /**
     * Two minutes, which is 120000 ms.
     */
    static final long keepAliveInterval = TimeUnit.MINUTES.toMillis(2);

    BroadcastReceiver keepAliveReceiver;
    PendingIntent pendingIntent;
    final Context context;
    TripEventSink tripMonitor;
    final AlarmManager alarmManager;

    KeepAliveScheduler(final Context context) {
        super();
        this.context = context;
          this.alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    }

    public final void cancelKeepAlive() {
        // Rebuilding the intent with the same action and request code gives a PendingIntent that
        // matches the registered alarm, so cancel works even if this instance never created one.
        if (this.pendingIntent == null)
            this.pendingIntent = createKeepAliveIntent(this.context);

        this.alarmManager.cancel(this.pendingIntent);
    }

    static PendingIntent createKeepAliveIntent(final Context context) {
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent instead of creating a
        // second one.
        return PendingIntent.getBroadcast(
                context,
                51350666,
                new Intent("com.jalteren.sdk.trip.KEEP_ALIVE"),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    static final class KeepAliveReceiver extends BroadcastReceiver {
        final KeepAliveScheduler scheduler;

        KeepAliveReceiver(KeepAliveScheduler keepAliveScheduler) {
            super();
            this.scheduler = keepAliveScheduler;
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            final KeepAliveScheduler keepAlive = scheduler;

            // keep the alarm only while a trip is still running
            final boolean continueSchedule = keepAlive.tripMonitor != null && keepAlive.tripMonitor.isTripActive();
            // A null monitor counts as no active trip, so the alarm is cancelled in that case too.
            if (!continueSchedule) {
                keepAlive.cancelKeepAlive();
            }
        }
    }
}
