/*
 * Checks that the saved locations come from the local server's data, in the server's order. setUp
 * starts the server, points the endpoints at it and grants both location permissions before any
 * test initializes the core. tearDown resets the core, clears the override and stops the server.
 */
package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.jalteren.sdk.model.SavedLocation;
import com.jalteren.sdk.server.SdkServer;
import com.jalteren.sdk.transport.DefaultEndpointConfig;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationsManagerTest
{
    private SdkServer server;
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        server = SdkServer.start(0);
        DefaultEndpointConfig.setOverride(server.endpoints());
        app = RuntimeEnvironment.getApplication();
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
    public void theSavedLocationsComeFromTheServer() throws Exception
    {
        JalterenCore.initialize(app, new Configuration.Builder(app).build());
        // An AtomicReference carries the list out of the anonymous listener and stays null until
        // onResult runs.
        final AtomicReference<List<SavedLocation>> result = new AtomicReference<>();
        // The first argument is passed as null.
        JalterenCore.getLocationsManager().getSavedLocations(null, new LocationsManager.IGetSavedLocationsResponseListener()
        {
            @Override
            public void onResult(List<SavedLocation> locations)
            {
                result.set(locations);
            }

            @Override
            public void onError(Error error)
            {
                // An error fails the test from inside the callback.
                throw new AssertionError(error.toString());
            }
        });
        // With a zero step, each of at most 500 rounds runs the services the app started, drains
        // the main looper and checks for a result, sleeping 20 ms between rounds.
        Device.runUntil(app, Duration.ZERO, () -> result.get() != null);

        List<SavedLocation> locations = result.get();
        // Two entries are expected, the first with id 9001 named Home and the second named Work,
        // which also checks their order.
        assertEquals(2, locations.size());
        assertEquals("9001", locations.get(0).getId());
        assertEquals("Home", locations.get(0).getName());
        assertEquals(47.6152, locations.get(0).getGeoPoint().getLatitude(), 1e-9);
        assertEquals("Work", locations.get(1).getName());
    }
}
