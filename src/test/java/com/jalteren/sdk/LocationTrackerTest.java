/*
 * Checks that a location reported by the device's location manager reaches a listener registered
 * on LocationTracker and becomes its last location. Each test starts a local SdkServer and points
 * the endpoints at it, and the core is reset afterwards. The order of steps matters: initialize,
 * add the listener, let the main looper run so updates are requested, then report the location and
 * let the looper deliver it.
 */
package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.jalteren.sdk.geolocation.LocationUpdateListener;
import com.jalteren.sdk.server.SdkServer;
import com.jalteren.sdk.transport.DefaultEndpointConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest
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
    public void aLocationSetOnTheDeviceReachesTheListeners()
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both location permissions are granted first; with coarse alone, initialize throws
        // SecurityException.
        JalterenCore.initialize(app, new Configuration.Builder(app).build());
        final List<Location> received = new ArrayList<Location>();
        // Registered before the location is reported, so this listener sees the one delivery the
        // test expects.
        LocationTracker.getInstance().addListener(new LocationUpdateListener()
        {
            @Override
            public void onLocationChanged(Location location)
            {
                received.add(location);
            }
        });
        // The SDK's Play services client connects and requests location updates.
        shadowOf(Looper.getMainLooper()).idle();

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.37);
        location.setLongitude(4.89);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Delivery runs as a main-looper task, so the listener is called only during this idle.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one delivery is expected, so a location passed twice to the listener would fail
        // here.
        assertEquals(1, received.size());
        assertEquals(52.37, received.get(0).getLatitude(), 1e-9);
        // The longitude is read from getLastLocation, not from the listener, so this checks that
        // the tracker keeps the reported location as well as forwarding it.
        assertEquals(4.89, LocationTracker.getInstance().getLastLocation().getLongitude(), 1e-9);
    }
}
