/*
 * Registers the data-stream sync jobs with GcmNetworkManager through its wrapper, and cancels them
 * on shutdown. schedule() builds a periodic task at the configured sync interval and may add a
 * one-off task so a sync runs soon. When PHS is enabled it also builds a second periodic task
 * whose extras carry "phs_trigger". All tasks target the service class, SyncTaskService by
 * default, with extras built for DataStreamSyncTask. Each task has its own tag, which shutdown()
 * uses to cancel it.
 */
package com.jalteren.sdk.datastream;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;
import com.jalteren.sdk.Shutdownable;
import com.jalteren.sdk.config.DataStreamConfig;
import com.jalteren.sdk.config.PhsConfig;
import com.jalteren.sdk.transport.SyncTaskService;
import com.jalteren.sdk.utils.GcmNetworkManagerWrapper;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DataStreamScheduler implements Shutdownable {
    protected final static Logger log = LoggerFactory.getLogger(DataStreamScheduler.class);
    /**
     * Five minutes, or 300 s. This is the end of the one-off execution window and also the
     * threshold for scheduling that task.
     */
    private static final long flexWindowSeconds = TimeUnit.MINUTES.toSeconds(5);
    /**
     * The "p:", "o:" and "r:" prefixes on the same class name give each task a distinct tag, so
     * one can be replaced or cancelled without touching the others.
     */
    static final String periodicTag = "p:" + DataStreamSyncTask.class.getName();
    static final String oneoffTag = "o:" + DataStreamSyncTask.class.getName();
    static final String phsTag = "r:" + DataStreamSyncTask.class.getName();

    private final GcmNetworkManagerWrapper gcmNetworkManager;
    @SuppressWarnings("TypeMayBeWeakened")
    private final Class<? extends GcmTaskService> serviceClass;
    private final DataStreamConfig config;
    private final PhsConfig phsConfig;
    /**
     * Holds the most recently built tasks, which are replaced on every schedule() call; phsTask
     * stays null while PHS is disabled.
     */
    private PeriodicTask periodicTask;
    private PeriodicTask phsTask;
    private OneoffTask oneoffTask;
    private boolean phsEnabled;

    DataStreamScheduler(final Context context, final DataStreamConfig config, final PhsConfig phsConfig, final boolean phsEnabled) {
        this(new GcmNetworkManagerWrapper(context), SyncTaskService.class, config, phsConfig, phsEnabled);
    }

    private DataStreamScheduler(final GcmNetworkManagerWrapper gcmNetworkManager, final Class<? extends GcmTaskService> serviceClass, final DataStreamConfig config, final PhsConfig phsConfig, final boolean phsEnabled) {
        this.gcmNetworkManager = gcmNetworkManager;
        this.serviceClass = serviceClass;
        this.config = config;
        this.phsConfig = phsConfig;
        this.phsEnabled = phsEnabled;
    }

    public void schedule() {
        // The configured interval is treated as milliseconds and truncated to whole seconds, e.g.
        // 900,500 ms becomes 900 s.
        final long syncIntervalSeconds = TimeUnit.MILLISECONDS.toSeconds(this.config.getSyncInterval());

        final PeriodicTask.Builder periodicBuilder = new PeriodicTask.Builder();
        periodicBuilder.a = syncIntervalSeconds;
        this.periodicTask = periodicBuilder
                .setExtras(SyncTaskService.getExtrasBundle(DataStreamSyncTask.class))
                .a(true)
                .a()
                .setService(this.serviceClass)
                .setTag(periodicTag)
                .c()
                .d()
                .e();


        // The one-off task may run between 30 s and 300 s after it is scheduled.
        this.oneoffTask = new OneoffTask.Builder()
                .setExecutionWindow(30, flexWindowSeconds)
                .setExtras(SyncTaskService.getExtrasBundle(DataStreamSyncTask.class))
                .a()
                .setRequiredNetwork(2)
                .setService(this.serviceClass)
                .setTag(oneoffTag)
                .a(true)
                .c();

        // Sync soon once if the periodic interval is longer than the one-off window
        if (syncIntervalSeconds > flexWindowSeconds) {
            // With a 3,600 s interval the one-off task is scheduled. With 300 s or less it is not,
            // because the comparison is strict.
            gcmNetworkManager.schedule(this.oneoffTask);
        }

        gcmNetworkManager.schedule(this.periodicTask);

        if (this.phsEnabled) {
            // The extra "phs_trigger" flag travels only in this task's bundle, so the service can
            // tell a PHS run from a regular sync.
            final Bundle bundle = SyncTaskService.getExtrasBundle(DataStreamSyncTask.class);
            bundle.putBoolean("phs_trigger", true);

            final PeriodicTask.Builder phsBuilder = new PeriodicTask.Builder();
            // The upload interval is in milliseconds, like the sync interval.
            phsBuilder.a = TimeUnit.MILLISECONDS.toSeconds(this.phsConfig.getUploadInterval());
            this.phsTask = phsBuilder
                    .setExtras(bundle)
                    .a(false)
                    .a()
                    .setService(this.serviceClass)
                    .setTag(phsTag)
                    .c()
                    .d()
                    .e();

            gcmNetworkManager.schedule(this.phsTask);
        }
    }

    @Override
    public void shutdown() {
        // Cancels all three tags whether or not the one-off or PHS task was ever scheduled.
        gcmNetworkManager.cancelTask(oneoffTag, SyncTaskService.class);
        gcmNetworkManager.cancelTask(periodicTag, SyncTaskService.class);
        gcmNetworkManager.cancelTask(phsTag, SyncTaskService.class);
    }
}
