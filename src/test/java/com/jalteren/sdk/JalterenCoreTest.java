/*
 * Runs the SDK's startup against a local SdkServer. setUp points the default endpoints at that
 * server before each test, and tearDown resets the core, clears the override and stops the server,
 * so no state leaks between tests. The first test waits for analytics rows of types 1 and 4 to
 * appear in the data-stream database. It then signs the device in, uploads from a worker thread
 * and checks both the upload envelope and the emptied table. The second test shows that coarse
 * location alone is refused.
 */
package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalteren.sdk.datastream.DataStreamSyncTask;
import com.jalteren.sdk.geolocation.FusedLocationTracker;
import com.jalteren.sdk.server.SdkServer;
import com.jalteren.sdk.transport.DefaultEndpointConfig;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The plain Application class is used, so no application subclass from the manifest runs before a
 * test initializes the core.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JalterenCoreTest
{
    private SdkServer server;
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        // The override must be set before initialize, so that every part the core builds talks to
        // this server.
        server = SdkServer.start(0);
        DefaultEndpointConfig.setOverride(server.endpoints());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown()
    {
        // Undoes setUp in reverse: the core is reset while the override still points at the
        // server, and only then is the server stopped.
        JalterenCore.reset();
        DefaultEndpointConfig.setOverride(null);
        server.stop();
    }

    /** The configuration the app builds. */
    private Configuration configuration()
    {
        // Analytics is the one feature switched on here, and the data-stream rows the first test
        // waits for depend on it.
        return new Configuration.Builder(app).tripRecordingEnabled(false).locationLearningEnabled(false)
                .calendarNotificationsEnabled(false).analyticsEnabled(true).build();
    }

    /**
     * Returns the distinct type values stored in the data-stream table, for example {1, 4} for
     * rows of types 1, 1 and 4. The result is empty when the database file does not exist yet.
     */
    private Set<Integer> storedTypes()
    {
        Set<Integer> types = new HashSet<>();
        // Checks for the file first, so reading never creates the database before the SDK does.
        if (!app.getDatabasePath("jalteren_data_stream").exists())
        {
            return types;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("jalteren_data_stream").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT type FROM DataStream", null))
        {
            while (cursor.moveToNext())
            {
                types.add(cursor.getInt(0));
            }
        }
        catch (SQLiteException notCreatedYet)
        {
        }
        finally
        {
            // Closed in finally, so a failed query does not leave a second handle open on the
            // SDK's database.
            db.close();
        }
        return types;
    }

    @Test
    public void initializeStartsItsPartsAndAnalyticsReachTheDataStreamAndItsUpload() throws Exception
    {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        JalterenCore.initialize(app, configuration());

        assertTrue(JalterenCore.isInitialized());
        assertNotNull(JalterenCore.getAuthenticator());
        assertNotNull(JalterenCore.getDataStream());
        assertTrue(LocationTracker.getInstance().getProvider() instanceof FusedLocationTracker);

        // The heartbeat goes at start and every 10 minutes, the stats on every 30 s timer tick.
        long deadline = System.currentTimeMillis() + 10000;
        // Each pass moves the main looper 30 s of fake time ahead so timer ticks fire, then sleeps
        // 50 ms of real time for background writers. The 10 s deadline is measured on the real
        // clock, not the looper's.
        while (!storedTypes().containsAll(Arrays.asList(1, 4)))
        {
            if (System.currentTimeMillis() > deadline)
            {
                // The message lists the types that did arrive, showing which of 1 and 4 is
                // missing.
                fail("stored types: " + storedTypes());
            }
            shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
            Thread.sleep(50);
        }

        // The upload needs a signed-in device; the first token request signs it in.
        JalterenCore.getAuthenticator().getAccessToken();
        // Bounded to 500 passes of about 20 ms, so about 10 s of real time; the loop ends quietly
        // if the core never becomes ready.
        for (int i = 0; i < 500 && !JalterenCore.isReady(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The upload task runs off the main thread, whose looper delivers the server's reply.
        Thread upload = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                DataStreamSyncTask task = new DataStreamSyncTask(app);
                task.sync();
                // As SyncTaskService does: the task lets go of the shared data-stream database.
                task.close();
            }
        });
        upload.start();
        // join waits at most 20 ms, and the loop idles the main looper between waits; without the
        // idling the reply would never be handled and the join would not end.
        while (upload.isAlive())
        {
            shadowOf(Looper.getMainLooper()).idle();
            upload.join(20);
        }
        // Only the first upload to the datastream endpoint is checked.
        JsonObject envelope = server.getUploads("datastream").get(0).getAsJsonObject();
        assertEquals(JalterenCore.getConfiguration().getAppId(), envelope.get("aid").getAsString());
        // The app's version is its version name and code from the manifest.
        assertEquals("1.0.1", envelope.getAsJsonObject("ver").get("app").getAsString());
        // Gathers the typ value of every uploaded item, so duplicates collapse and the check
        // ignores order.
        Set<Integer> uploaded = new HashSet<>();
        for (JsonElement item : envelope.getAsJsonArray("dat"))
        {
            uploaded.add(item.getAsJsonObject().get("typ").getAsInt());
        }
        assertTrue(uploaded.containsAll(Arrays.asList(1, 4)));
        // The server answered: the rows it received are gone.
        assertTrue(storedTypes().isEmpty());
    }

    /**
     * fail() sits inside the try, but its AssertionError is not a SecurityException, so an
     * initialize that returns normally makes the test fail.
     */
    @Test
    public void initializeNeedsBothLocationPermissions()
    {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        try
        {
            JalterenCore.initialize(app, configuration());
            fail();
        }
        catch (SecurityException expected)
        {
        }
        // A refused initialize must leave the core uninitialized, so a later initialize starts
        // from scratch.
        assertEquals(false, JalterenCore.isInitialized());
    }
}
