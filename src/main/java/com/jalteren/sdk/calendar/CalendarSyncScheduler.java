/*
 * Keeps calendar sync running through the GCM network manager wrapper with three pieces: a
 * periodic task every three hours, a one-off task 5 to 10 minutes out, and a receiver that
 * schedules another one-off whenever the calendar provider reports a change. schedulePeriodicSync
 * sets all three up, but only when READ_CALENDAR is granted. shutdown cancels both tasks by tag
 * and unregisters the receiver. Both tasks run the same service class with extras built for
 * EventSyncAdapter.
 */
package com.jalteren.sdk.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;
import com.jalteren.sdk.Shutdownable;
import com.jalteren.sdk.transport.SyncTaskService;
import com.jalteren.sdk.utils.ContextUtils;
import com.jalteren.sdk.utils.GcmNetworkManagerWrapper;
import com.jalteren.sdk.utils.Security;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalendarSyncScheduler implements Shutdownable {
    protected static final Logger logger = LoggerFactory.getLogger(CalendarSyncScheduler.class);

    // 3 hours
    private static final long SYNC_PERIOD_SECONDS = TimeUnit.HOURS.toSeconds(3);

    // execution window of a one-off sync
    private static final long MIN_WINDOW_SECONDS = TimeUnit.MINUTES.toSeconds(5);
    private static final long MAX_WINDOW_SECONDS = TimeUnit.MINUTES.toSeconds(10);

    /**
     * shutdown cancels by these same strings, and the p: and o: prefixes keep the periodic and
     * one-off tasks apart even though both name EventSyncAdapter.
     */
    private static final String periodicTag = "p:" + EventSyncAdapter.class.getName();
    private static final String oneoffTag = "o:" + EventSyncAdapter.class.getName();

    /**
     * Set by schedulePeriodicSync and cleared by shutdown.
     */
    private ProviderChangeReceiver receiver;
    private final long periodSeconds;
    private final Context context;
    private final GcmNetworkManagerWrapper scheduler;
    private final Class<? extends GcmTaskService> serviceClass;

    public CalendarSyncScheduler(final Context context) {
        this(context, new GcmNetworkManagerWrapper(context), SyncTaskService.class, SYNC_PERIOD_SECONDS);
    }

    private CalendarSyncScheduler(final Context context, final GcmNetworkManagerWrapper scheduler,
                                  final Class<? extends GcmTaskService> serviceClass, final long periodSeconds) {
        this.context = context.getApplicationContext();
        this.scheduler = scheduler;
        this.serviceClass = serviceClass;
        this.periodSeconds = periodSeconds;
    }

    /**
     * Schedule the periodic sync and listen for calendar provider changes, if the calendar may be read
     */
    public void schedulePeriodicSync() {
        // check permissions
        if (!Security.hasPermission(context, "android.permission.READ_CALENDAR")) {
            // Without calendar read permission nothing is scheduled and no receiver is registered.
            return;
        }

        final PeriodicTask.Builder builder = new PeriodicTask.Builder()
                .setTag(periodicTag)
                .setService(serviceClass)
                .setExtras(SyncTaskService.getExtrasBundle(EventSyncAdapter.class));
        builder.a = periodSeconds;
        scheduler.schedule(builder
                .a(false)
                .a()
                .d()
                .c()
                .e());

        // schedules a one-off sync
        if (periodSeconds > MAX_WINDOW_SECONDS) {
            // With the default period, 10,800 s > 600 s, so a one-off sync is also requested
            // within the next 5 to 10 minutes.
            scheduleOneOffSync();
        }

        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PROVIDER_CHANGED);
        intentFilter.addDataScheme("content");
        intentFilter.addDataAuthority("com.android.calendar", null);

        // a change of the calendar provider schedules a one-off sync
        receiver = new ProviderChangeReceiver();
        // Registered on the application context; it stays registered until shutdown.
        context.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void shutdown() {
        scheduler.cancelTask(periodicTag, serviceClass);
        scheduler.cancelTask(oneoffTag, serviceClass);
        ContextUtils.unregisterReceiverSafely(context, receiver);
        receiver = null;
    }

    /**
     * Schedule a sync within 5-10 minutes.
     */
    final void scheduleOneOffSync() {
        final Bundle syncExtras = SyncTaskService.getExtrasBundle(EventSyncAdapter.class);
        // The one-off carries the periodic task's extras plus forced=false.
        syncExtras.putBoolean("forced", false);
        // Runs between 300 and 600 seconds after scheduling, always under oneoffTag, which is the
        // tag shutdown cancels.
        scheduler.schedule(new OneoffTask.Builder()
                .setTag(oneoffTag)
                .setService(serviceClass)
                .setExtras(syncExtras)
                .setExecutionWindow(MIN_WINDOW_SECONDS, MAX_WINDOW_SECONDS)
                .a()
                .a(false)
                .setRequiredNetwork(0)
                .c());
    }


    private final class ProviderChangeReceiver extends BroadcastReceiver {
        protected ProviderChangeReceiver() {
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Other actions are ignored; each provider change requests a one-off sync under the
            // same tag.
            if (!intent.getAction().equals(Intent.ACTION_PROVIDER_CHANGED)) {
                return;
            } else {
                scheduleOneOffSync();
            }
        }

    }
}
