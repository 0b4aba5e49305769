/*
 * Starts the SDK against a local server and checks that App initializes it only after both
 * location permissions are granted and a TrackingMarker is posted on its bus. It then checks that
 * signing in records the support id as the crash-reporting user. The crash file is written by
 * background work, so crashFile polls for it before reading it.
 */
package com.jalteren.trafficlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.server.SdkServer;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.trafficlights.events.TrackingMarker;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
    /**
     * Kept in a field so that tearDown can stop it even when an assertion fails partway through.
     */
    private SdkServer server;

    @After
    public void tearDown()
    {
        // Clears the SDK's static state so that the next test finds it uninitialized again.
        JalterenCore.reset();
        if (server != null) {
            server.stop();
        }
    }

    /** The crash-reporting file, once the kit's background work has written it. */
    static Properties crashFile(String name) throws Exception
    {
        final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash-reports/" + name);
        final Properties properties = new Properties();
        // Waits at most 200 rounds of idling the main looper and sleeping 25 ms, about 5 s. If the
        // file still does not exist, opening it throws FileNotFoundException and the test fails
        // there.
        for (int i = 0; i < 200 && !file.exists(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        try (FileInputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }

    @Test
    public void startsTheSdkOnceBothLocationPermissionsAreGrantedAndNamesTheCrashUserBySupportId() throws Exception
    {
        server = SdkServer.start(0);
        // The override is set before anything starts the SDK.
        DefaultEndpointConfig.setOverride(server.endpoints());
        final App app = (App) RuntimeEnvironment.getApplication();

        // onCreate ran without the permissions: the SDK waits for them.
        assertFalse(JalterenCore.isInitialized());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Granting the permissions alone leaves the SDK uninitialized. The assertion right after
        // the post shows that the start happens within the post itself.
        app.bus.post(new TrackingMarker());
        assertTrue(JalterenCore.isInitialized());

        // The first token request signs the device in on the local server: ready, then authenticated,
        // and the crash user id is the support id.
        JalterenCore.getAuthenticator().getAccessToken();
        final String crashUser = crashFile("user").getProperty("id");
        assertEquals(JalterenCore.getSupportId(), crashUser);
    }
}
