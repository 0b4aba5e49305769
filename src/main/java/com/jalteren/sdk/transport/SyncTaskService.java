/*
 * Runs background sync jobs scheduled through the GCM task service. onRunTask gets a task class
 * name from the task's bundle, or from a when there is no bundle. runSyncTask builds the
 * ISyncTask, takes its sync lock if it has one, and syncs unless the network is metered and the
 * task already succeeded within its metered timeout. UploadTimeStore keeps each task's last
 * success time in shared preferences, keyed by class name, and clears them when the service
 * context changes.
 */
package com.jalteren.sdk.transport;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.net.ConnectivityManagerCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.d_2;
import com.jalteren.sdk.ISyncTask;
import com.jalteren.sdk.ISynchronizedSyncTask;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.autotelligent.trip.TripSyncTask;
import com.jalteren.sdk.config.SdkConfigSyncTask;

import java.io.Closeable;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncTaskService extends com.google.android.gms.gcm.GcmTaskService
{
    protected static final Logger LOG = LoggerFactory.getLogger(SyncTaskService.class);

    /**
     * Set in onCreate and read in runSyncTask to skip syncs on metered networks.
     */
    private UploadTimeStore uploadTimes;
    private ConnectivityManager connectivityManager;

    @Override
    public void onCreate()
    {
        super.onCreate();
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        uploadTimes = new UploadTimeStore(getApplicationContext());
    }

    @Override
    public int onRunTask(final d_2 taskParams)
    {
        final String className;
        // When b is non-null, the class name comes from it under the key written by
        // getExtrasBundle; otherwise a is used as the class name.
        if (taskParams.b != null)
        {
            className = taskParams.b.getString("network_task_class_name");
        }
        else
        {
            className = taskParams.a;
        }

        final int result;
        if (!TextUtils.isEmpty(className))
        {
            result = runSyncTask(className, taskParams.b, getApplicationContext());
        }
        else
        {
            // An empty class name returns 2, the same code runSyncTask uses when no task can be
            // built.
            result = 2;
        }

        return result;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        final int result;
        if (intent == null)
        {
            // A null intent stops the service and returns 2 without calling the superclass.
            stopSelf();
            result = 2;
        }
        else
        {
            result = super.onStartCommand(intent, flags, startId);
        }

        return result;
    }

    /**
     * Creates a Bundle containing all the required parameters for the specified sync task
     * 
     * @param clazz the sync task class
     * @return Bundle containing all the required parameters
     */
    public static Bundle getExtrasBundle(Class<? extends ISyncTask> clazz)
    {
        final Bundle bundle = new Bundle();
        // onRunTask reads this same key back to find the task class.
        bundle.putString("network_task_class_name", clazz.getName());

        return bundle;
    }

    private int runSyncTask(final String className, final Bundle taskParams, final Context context)
    {

        final int result;

        // Until JalterenCore is initialized, no task is built and 1 is returned.
        if (!JalterenCore.isInitialized())
        {
            // Run the task again later
            result = 1;
        }
        else
        {
            ISyncTask syncTask = null;

            // Don't use reflection for the default tasks
            if (TripSyncTask.class.getName().equals(className))
            {
                // The two built-in tasks are constructed directly. Any other class needs a public
                // constructor taking a Context.
                syncTask = new TripSyncTask(context);
            }
            else if (SdkConfigSyncTask.class.getName().equals(className))
            {
                syncTask = new SdkConfigSyncTask(context);
            }
            else
            {
                try
                {
                    Class<?> taskClass = Class.forName(className);
                    // Any failure here, such as a missing class, a missing Context constructor or
                    // a class that is not an ISyncTask, leaves syncTask null.
                    syncTask = (ISyncTask) taskClass.getConstructor(new Class<?>[] { Context.class }).newInstance(new Object[] { context });
                }
                catch (final Exception e)
                {
                    // The task stays null and is reported as a failure
                }
            }

            if (syncTask == null)
            {
                // A task that cannot be built returns 2.
                result = 2;
            }
            else
            {
                // The raw bundle is passed on, including the network_task_class_name entry.
                syncTask.setExtras(taskParams);

                final ISynchronizedSyncTask synchronizedSyncTask;

                if (syncTask instanceof ISynchronizedSyncTask)
                {
                    synchronizedSyncTask = (ISynchronizedSyncTask) syncTask;
                }
                else
                {
                    synchronizedSyncTask = null;
                }

                ISyncTask.SyncResult syncResult = null;
                // A task with a sync lock runs only if acquireSyncLock succeeds. If it fails,
                // syncResult stays null and 0 is returned.
                if (synchronizedSyncTask == null || synchronizedSyncTask.acquireSyncLock())
                {
                    try
                    {
                        final boolean meteredConnection = ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager);
                        final long meteredSyncTimeoutMs = syncTask.getMeteredSyncTimeoutMs();
                        final boolean syncTimeoutExceed = uploadTimes.hasExceededSyncTime(syncTask, meteredSyncTimeoutMs);
                        // On a metered network, a task with a 1 hour timeout whose last success
                        // was 20 minutes ago is skipped. syncResult stays null and 0 is returned,
                        // as for a success.
                        final boolean doSync = !meteredConnection || syncTimeoutExceed;
                        if (doSync)
                        {
                            syncResult = syncTask.sync();
                            if (syncResult == ISyncTask.SyncResult.SUCCESS)
                            {
                                // Only SUCCESS records a time, so failed tasks stay due and run
                                // even on metered networks.
                                uploadTimes.setSyncCompleted(syncTask);
                            }
                        }

                        // Close the sync task if required
                        if (syncTask instanceof Closeable)
                        {
                            // Closeable tasks are closed whether or not sync ran. An exception
                            // thrown by sync skips the close, but the finally block still releases
                            // the lock.
                            try
                            {
                                ((Closeable) syncTask).close();
                            }
                            catch (final IOException e)
                            {
                                // Ignored
                            }
                        }

                    }
                    finally
                    {
                        // The lock is released even when sync or close throws.
                        if (synchronizedSyncTask != null)
                        {
                            synchronizedSyncTask.releaseSyncLock();
                        }
                    }
                }

                // The task's own result code is returned; when no sync ran, 0 is returned.
                result = syncResult != null ? syncResult.getGcmResultCode() : 0;
            }

        }

        return result;
    }

    /**
     * Little helper class to store the last synchronization time.
     */
    final static class UploadTimeStore
    {
        final SharedPreferences prefs;

        UploadTimeStore(Context context)
        {
            // All upload times, plus the runtime_id marker, live in the private gcm_upload_times
            // preferences file.
            prefs = context.getSharedPreferences("gcm_upload_times", Context.MODE_PRIVATE);

            // Clear all saved upload times when the context has changed
            final int appProcessId = context.hashCode();

            // The stored context hash is compared with the current one. A mismatch clears every
            // task time and stores the new hash.
            if (prefs.contains("runtime_id"))
            {
                final int storedProcessId = prefs.getInt("runtime_id", 0);
                if (storedProcessId != appProcessId)
                {
                    prefs.edit().clear().putInt("runtime_id", appProcessId).apply();
                }
            }
            else
            {
                // The first run only records the hash, because there are no times to clear yet.
                prefs.edit().putInt("runtime_id", appProcessId).apply();
            }
        }

        boolean hasExceededSyncTime(final ISyncTask task, final long timeoutMs)
        {
            final Long taskTime = getTaskTime(task);
            // A task with no recorded time always counts as exceeded. Times come from
            // elapsedRealtime, so a time stored at 5000 ms with a 3000 ms timeout is exceeded from
            // 8001 ms onward.
            return (taskTime == null || SystemClock.elapsedRealtime() - taskTime > timeoutMs);
        }

        private Long getTaskTime(final ISyncTask task)
        {
            final Long taskTime;
            final String taskName = task.getClass().getName();

            if (prefs.contains(taskName))
            {
                // contains is checked first, so the -1 default is never returned for a missing
                // key.
                taskTime = prefs.getLong(taskName, -1);
            }
            else
            {
                taskTime = null;
            }

            return taskTime;
        }

        void setSyncCompleted(ISyncTask task)
        {
            // The time is stored under the task's class name, the same key getTaskTime reads.
            prefs.edit().putLong(task.getClass().getName(), SystemClock.elapsedRealtime()).apply();
        }
    }
}
