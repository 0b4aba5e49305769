/*
 * Runs whole trips through the SDK and a local SdkServer to check recording, uploading, start from
 * a parked spot and the veto on short trips. The helpers feed timed GPS fixes, each followed by
 * ten seconds of device time. driveAndStop sends a driving activity broadcast and a run of
 * northbound fixes, then five stationary ones. listenToTripMessages collects the recorder's local
 * broadcasts as integers, so tests can wait for a given message and check the others.
 */
package com.jalteren.sdk.autotelligent.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.Device;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.server.SdkServer;
import com.jalteren.sdk.transport.DefaultEndpointConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TripRecordingTest
{
    private SdkServer server;
    private Application app;
    /**
     * Timestamp of the last fix; it starts at wall-clock time in setUp and each drive adds 10 s,
     * so the fixes are strictly increasing.
     */
    private long time;

    @Before
    public void setUp() throws Exception
    {
        server = SdkServer.start(0);
        DefaultEndpointConfig.setOverride(server.endpoints());
        app = RuntimeEnvironment.getApplication();
        // Activity recognition permission is granted as well, because the trips here are started
        // by activity broadcasts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                "com.google.android.gms.permission.ACTIVITY_RECOGNITION");
        time = System.currentTimeMillis();
    }

    @After
    public void tearDown()
    {
        JalterenCore.reset();
        DefaultEndpointConfig.setOverride(null);
        server.stop();
    }

    /** The device finds the next location, 10 s after the previous one. */
    private void drive(double latitude, double longitude, float speed) throws Exception
    {
        time += 10000;
        Device.setLocation(app, LocationManager.GPS_PROVIDER, latitude, longitude, speed, time);
        Device.runUntil(app, Duration.ofSeconds(10), () -> true);
    }

    /** With the SDK started, the driving activity comes and the car goes the given number of 111 m legs north, then stops. */
    private void driveAndStop(int legs) throws Exception
    {
        JalterenCore.initialize(app, new Configuration.Builder(app).tripRecordingEnabled(true).locationLearningEnabled(true).build());
        // Runs the work that initialize queued before the activity broadcast is sent.
        Device.runUntil(app, Duration.ZERO, () -> true);

        // In the car: the driving activity starts the trip.
        app.sendBroadcast(new Intent("com.google.android.gms.location.REPORT_ACTIVITY").putExtra("type", 0).putExtra("confidence", 90));
        Device.runUntil(app, Duration.ZERO, () -> true);

        // The loop runs legs + 1 times, so the first fix is the start and each further fix adds
        // 0.001 degrees of latitude, about 111 m: 24 legs are about 2.66 km and 12 legs about 1.33
        // km.
        for (int i = 0; i <= legs; i++)
        {
            drive(52.0 + i * 0.001, 4.3, 11f);
        }
        // Five stationary fixes at the last position, 50 s in all, are the stop.
        for (int i = 0; i < 5; i++)
        {
            drive(52.0 + legs * 0.001, 4.3, 0f);
        }
    }

    /** The trip recorder's messages, as they come. */
    private List<Integer> listenToTripMessages()
    {
        // Messages are kept in arrival order; an intent without the "_message" extra adds -1.
        final List<Integer> messages = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                messages.add(intent.getIntExtra("_message", -1));
            }
        }, new IntentFilter("com.jalteren.sdk.autotelligent.trip.MESSAGE"));
        return messages;
    }

    @Test
    public void aDriveIsRecordedAndUploaded() throws Exception
    {
        // About 2.66 km, more than a mile (1609 m), so the trip is kept and uploaded.
        driveAndStop(24);

        // Ten minutes after the stop the trip ends; the hourly trip sync uploads it.
        Device.runUntil(app, Duration.ofMinutes(10), () -> !server.getUploads("rawtrips").isEmpty());

        List<JsonElement> uploads = server.getUploads("rawtrips");
        // One upload whose "data" array holds one element: the one recorded trip.
        assertEquals(1, uploads.size());
        JsonObject upload = uploads.get(0).getAsJsonObject();
        assertEquals("compressed_trip", upload.get("type").getAsString());
        assertEquals(1, upload.getAsJsonArray("data").size());
        // Only checks that the compressed trip is a non-empty string; its content is not examined.
        assertTrue(upload.getAsJsonArray("data").get(0).getAsString().length() > 0);
    }

    @Test
    public void leavingWhereTheCarWasParkedStartsATrip() throws Exception
    {
        final List<Integer> messages = listenToTripMessages();
        JalterenCore.initialize(app, new Configuration.Builder(app).tripRecordingEnabled(true).locationLearningEnabled(true).build());
        Device.runUntil(app, Duration.ZERO, () -> true);

        // Over five minutes in one place: the recorder puts a geofence around it (message 11).
        for (int i = 0; i < 40; i++)
        {
            drive(52.0, 4.3, 0f);
        }
        Device.runUntil(app, Duration.ZERO, () -> messages.contains(11));
        // Staying put must not start a trip on its own.
        assertFalse(messages.contains(2));

        // Slowly away from it: leaving the geofence (message 14) starts the trip (message 2).
        for (int i = 1; i <= 5; i++)
        {
            drive(52.0 + i * 0.001, 4.3, 2f);
        }
        Device.runUntil(app, Duration.ZERO, () -> messages.contains(2));
        assertTrue(messages.contains(14));
    }

    @Test
    public void aTripShorterThanAMileIsNotUploaded() throws Exception
    {
        final List<Integer> messages = listenToTripMessages();
        // About 1.33 km, less than a mile.
        driveAndStop(12);

        // The trip sync vetoes it (message 7) and deletes it (message 6).
        Device.runUntil(app, Duration.ofMinutes(10), () -> messages.contains(6));
        assertTrue(messages.contains(3));
        assertTrue(messages.contains(7));
        // The short trip must never reach the server.
        assertTrue(server.getUploads("rawtrips").isEmpty());
    }
}
