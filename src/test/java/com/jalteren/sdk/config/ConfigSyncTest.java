/*
 * Checks that initializing the SDK schedules a one-off config sync task and that SyncTaskService
 * runs it to completion. The test advances the main looper by 30 seconds, finds the
 * started-service intent carrying the one-off tag and runs SyncTaskService with it. It then polls
 * for the task's completion time in the "gcm_upload_times" shared preferences. The SDK's endpoints
 * point at a local SdkServer for the test, and stopServer resets the SDK and removes the override.
 */
package com.jalteren.sdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.server.SdkServer;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.sdk.transport.SyncTaskService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigSyncTest
{
    private SdkServer server;

    @Before
    public void startServer() throws Exception
    {
        server = SdkServer.start(0);
        DefaultEndpointConfig.setOverride(server.endpoints());
    }

    @After
    public void stopServer()
    {
        JalterenCore.reset();
        DefaultEndpointConfig.setOverride(null);
        server.stop();
    }

    @Test
    public void theSyncTaskThatBuildSchedulesRunsInSyncTaskService() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Initialize with the default configuration is what schedules the config sync task.
        JalterenCore.initialize(app, new Configuration.Builder(app).build());

        // The default refresh interval (4 hours) is longer than the one-off window, so the one-off
        // config sync task is due when its window opens, 30 seconds later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Intent started = null;
        // Drains all started-service intents and keeps the last one tagged with the one-off config
        // sync tag; intents for other tasks are skipped.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService())
        {
            if (ConfigSyncScheduler.oneoffTag.equals(intent.getStringExtra("tag")))
            {
                started = intent;
            }
        }
        assertNotNull(started);
        // The task is run by SyncTaskService and by no other component.
        assertEquals(SyncTaskService.class.getName(), started.getComponent().getClassName());

        // The service runs the task on its own thread; a finished config sync records its time.
        Robolectric.buildService(SyncTaskService.class, started).create().startCommand(0, 1);
        // The completion time of each task is stored in this file under the task's class name.
        SharedPreferences uploadTimes = app.getSharedPreferences("gcm_upload_times", Context.MODE_PRIVATE);
        // Up to 250 polls 20 ms apart, about 5 s of wall-clock time, because the task runs on the
        // service's own thread.
        for (int i = 0; i < 250 && !uploadTimes.contains(SdkConfigSyncTask.class.getName()); i++)
        {
            Thread.sleep(20);
        }
        // Fails if the config sync task did not finish within the wait.
        assertTrue(uploadTimes.contains(SdkConfigSyncTask.class.getName()));
    }
}
