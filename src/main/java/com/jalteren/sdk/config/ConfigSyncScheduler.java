/*
 * Builds the periodic and one-off GCM Network Manager tasks that run SdkConfigSyncTask through
 * SyncTaskService, and cancels them by tag. scheduleTasks stores the built tasks in the
 * periodicTask and oneoffTask fields. cancelTasks reaches the tasks only through the two fixed
 * tags, so the tags set on the builders must stay equal to periodicTag and oneoffTag.
 */
package com.jalteren.sdk.config;

import android.content.Context;

import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;
import com.jalteren.sdk.transport.SyncTaskService;
import com.jalteren.sdk.utils.GcmNetworkManagerWrapper;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ConfigSyncScheduler {
    private static final Logger LOG = LoggerFactory.getLogger(ConfigSyncScheduler.class);

    /**
     * Five minutes expressed as 300 seconds; it is the end of the one-off task's execution window.
     */
    static final long syncIntervalSeconds = TimeUnit.MINUTES.toSeconds(5);
    /**
     * The "p:" and "o:" prefixes keep the two tags distinct while both come from this class name.
     */
    static final String periodicTag = "p:" + ConfigSyncScheduler.class.getName();
    static final String oneoffTag = "o:" + ConfigSyncScheduler.class.getName();

    final GcmNetworkManagerWrapper gcmManager;
    PeriodicTask periodicTask;
    OneoffTask oneoffTask;

    ConfigSyncScheduler(Context context) {
        this(new GcmNetworkManagerWrapper(context));
    }

    private ConfigSyncScheduler(GcmNetworkManagerWrapper manager) {
        gcmManager = manager;
    }

    /**
     * Cancels the outstanding periodic and one-off sync tasks
     */
    public final void cancelTasks() {
        gcmManager.cancelTask(periodicTag, SyncTaskService.class);
        gcmManager.cancelTask(oneoffTag, SyncTaskService.class);
    }

    final void scheduleTasks(SdkInternalConfig config) {
        PeriodicTask.Builder builder =
                new PeriodicTask.Builder();
        // The refresh interval arrives in milliseconds and is converted to whole seconds with
        // truncation, so 90500 ms becomes 90.
        builder.a = TimeUnit.MILLISECONDS.toSeconds(config.getRefreshInterval());
        periodicTask = builder
                .a(false)
                .a()
                .setExtras(SyncTaskService.getExtrasBundle(SdkConfigSyncTask.class))
                .setService(SyncTaskService.class)
                .setTag(periodicTag)
                .d()
                .c()
                .e();

        // The execution window lets the one-off task run from 30 to 300 seconds after it is
        // scheduled.
        oneoffTask =
                new OneoffTask.Builder().setExecutionWindow(30L, syncIntervalSeconds)
                        .a()
                        .setRequiredNetwork(2)
                        .setExtras(SyncTaskService.getExtrasBundle(SdkConfigSyncTask.class))
                        .setService(SyncTaskService.class)
                        .setTag(oneoffTag)
                        .a(true)
                        .c();
    }
}
