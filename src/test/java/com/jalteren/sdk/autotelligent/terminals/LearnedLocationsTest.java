/*
 * Checks that staying in one place is learned as a terminal and uploaded. The test initializes the
 * SDK with trip recording and location learning on, gives it one network fix and runs the
 * simulated device for up to ten minutes until the server has a "rawterminals" upload. That upload
 * must hold exactly one terminal at the fix's coordinates. Each test starts its own SdkServer and
 * routes the SDK to it, and tearDown undoes this.
 */
package com.jalteren.sdk.autotelligent.terminals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.Device;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.server.SdkServer;
import com.jalteren.sdk.transport.DefaultEndpointConfig;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LearnedLocationsTest
{
    private SdkServer server;
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        server = SdkServer.start(0);
        DefaultEndpointConfig.setOverride(server.endpoints());
        app = RuntimeEnvironment.getApplication();
        // Permissions are granted here, but the SDK is initialized inside the test so that the
        // test chooses its configuration.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown()
    {
        JalterenCore.reset();
        DefaultEndpointConfig.setOverride(null);
        server.stop();
    }

    @Test
    public void aPlaceWhereTheDeviceStaysIsLearnedAndUploaded() throws Exception
    {
        JalterenCore.initialize(app, new Configuration.Builder(app).tripRecordingEnabled(true).locationLearningEnabled(true).build());
        // The condition always holds, so this step only lets the SDK's startup run before the fix
        // arrives.
        Device.runUntil(app, Duration.ofSeconds(1), () -> true);

        // A stationary fix (speed 0) from the network provider, timestamped now.
        Device.setLocation(app, LocationManager.NETWORK_PROVIDER, 52.09, 5.12, 0f, System.currentTimeMillis());

        // Five minutes in the same place make it a terminal; the hourly sync uploads it.
        Device.runUntil(app, Duration.ofMinutes(10), () -> !server.getUploads("rawterminals").isEmpty());

        // Exactly one upload: the wait stops at the first upload, and this also rules out a second
        // copy of it.
        assertEquals(1, server.getUploads("rawterminals").size());
        JsonObject upload = server.getUploads("rawterminals").get(0).getAsJsonObject();
        JsonArray terminals = upload.getAsJsonArray("rawterminals");
        assertEquals(1, terminals.size());
        // A tolerance of 1e-4 degrees is about 11 m of latitude.
        assertEquals(52.09, terminals.get(0).getAsJsonObject().get("latitude").getAsDouble(), 1e-4);
        assertEquals(5.12, terminals.get(0).getAsJsonObject().get("longitude").getAsDouble(), 1e-4);
    }
}
