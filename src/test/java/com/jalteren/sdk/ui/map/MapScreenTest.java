/*
 * Runs the map fragment inside an activity against a local SDK server and a device location set in
 * the test. It checks the starting camera and zoom, the traffic tiles the map requests, the
 * location dot following the device, and which tiles a displayed route draws on. Setup clears the
 * static location source, starts the server, grants permissions and sets a GPS fix before the core
 * is initialized. It then waits for the core and then for the map to be ready. Tile x/y and quad
 * keys for the assertions are computed with web Mercator helpers. The map surface and its markers
 * are reached through the view tree and reflection.
 */
package com.jalteren.sdk.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.MapSurface;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.Tile;
import com.google.gson.Gson;
import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.Device;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.server.SdkServer;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.ui.map.routes.RouteOverlay;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The map screen (MarkerOverlayFragment on the stand-in map) in an activity, the SDK on the local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapScreenTest {
    /**
     * The device's starting fix, and where the camera is expected to open.
     */
    private static final double LAT = 47.6097;
    private static final double LNG = -122.3331;

    private SdkServer server;
    private Application app;
    private MarkerOverlayFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Each test is a new process on the device: the location source starts anew with its application.
        Field source = LocationSource.class.getDeclaredField("instance");
        source.setAccessible(true);
        source.set(null, null);
        server = SdkServer.start(0);
        DefaultEndpointConfig.setOverride(server.endpoints());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The fix is set before initialize so that the core and the map start out with it.
        Device.setLocation(app, LocationManager.GPS_PROVIDER, LAT, LNG, 0, System.currentTimeMillis());
        JalterenCore.initialize(app, new Configuration.Builder(app).tripRecordingEnabled(false)
                .locationLearningEnabled(false).calendarNotificationsEnabled(false).analyticsEnabled(true).build());
        // Passes the Supplier-style check JalterenCore::isReady, so setup continues only once the
        // core reports ready.
        Device.runUntil(app, Duration.ofMillis(100), JalterenCore::isReady);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new MarkerOverlayFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The map loads after the fragment is committed, so the tests start only once it reports
        // ready.
        Device.runUntil(app, Duration.ofMillis(100), fragment::isMapReady);
    }

    @After
    public void tearDown() {
        JalterenCore.reset();
        DefaultEndpointConfig.setOverride(null);
        server.stop();
    }

    @Test
    public void showsTheStandInMapWithTheCameraOnTheDeviceAtZoom11() throws Exception {
        assertNotNull(surface(fragment.getView()));
        Device.runUntil(app, Duration.ofMillis(100), () -> Math.abs(fragment.getCameraPosition().latitude - LAT) < 1e-6
                && Math.abs(fragment.getCameraPosition().longitude - LNG) < 1e-6);
        // The delta is 0, so the zoom must be exactly 11.
        assertEquals(11f, fragment.getCurrentZoomLevel(), 0f);
    }

    @Test
    public void trafficTilesInViewComeFromTheLocalServer() throws Exception {
        // Waits until the tile under the device at zoom 11 has been asked for. Every request so
        // far must then be an 11-digit key, meaning no other zoom was requested.
        Device.runUntil(app, Duration.ofMillis(100), () -> server.getTileRequests().contains(quadKey(LAT, LNG, 11)));
        for (String key : server.getTileRequests()) {
            assertEquals(11, key.length());
        }
    }

    @Test
    public void locationDotFollowsTheDevice() throws Exception {
        List<Marker> markers = markers(surface(fragment.getView()));
        assertEquals(1, markers.size());
        final Marker dot = markers.get(0);
        assertEquals(LAT, dot.getPosition().latitude, 1e-6);

        // Moves the device about 1.5 km north-west. The same dot object must then reach the new
        // fix.
        Device.setLocation(app, LocationManager.GPS_PROVIDER, 47.62, -122.35, 0, System.currentTimeMillis());
        Device.runUntil(app, Duration.ofMillis(100), () -> Math.abs(dot.getPosition().latitude - 47.62) < 1e-6
                && Math.abs(dot.getPosition().longitude + 122.35) < 1e-6);

        // A move of a few meters brings it there too.
        Device.setLocation(app, LocationManager.GPS_PROVIDER, 47.62003, -122.35, 0, System.currentTimeMillis());
        // 0.00003 degrees of latitude is about 3.3 m. The tighter 1e-7 tolerance makes sure the
        // dot moves even for so small a step.
        Device.runUntil(app, Duration.ofMillis(100), () -> Math.abs(dot.getPosition().latitude - 47.62003) < 1e-7);
    }

    @Test
    public void displayedRouteIsDrawnOnTheTilesItCrosses() {
        // Gson's fromJson accepts the unquoted field names here. The route has two speed buckets
        // that meet at 47.61, -122.33.
        Route route = new Gson().fromJson("{points:[{latitude:47.60,longitude:-122.34},{latitude:47.62,longitude:-122.32}],"
                + "speedBuckets:[{speedBucketId:0,points:[{latitude:47.60,longitude:-122.34},{latitude:47.61,longitude:-122.33}]},"
                + "{speedBucketId:3,points:[{latitude:47.61,longitude:-122.33},{latitude:47.62,longitude:-122.32}]}]}", Route.class);
        RouteOverlay overlay = new RouteOverlay(fragment.getActivity(), fragment.map);
        overlay.displayRoutes(Collections.singletonList(route), 0);

        // The point where the two buckets meet lies on the route, so its zoom-14 tile must have
        // some image bytes.
        int[] onRoute = tile(47.61, -122.33, 14);
        Tile tile = overlay.getTile(onRoute[0], onRoute[1], 14);
        assertNotNull(tile);
        assertTrue(tile.data.length > 0);
        // A point well east and north of the route, so its tile gets no image and getTile returns
        // null.
        int[] elsewhere = tile(47.70, -122.10, 14);
        assertNull(overlay.getTile(elsewhere[0], elsewhere[1], 14));
    }

    /** The x and y of the web Mercator tile holding the point. */
    private static int[] tile(double latitude, double longitude, int zoom) {
        // n is the number of tiles across at this zoom. x is the longitude's share of 360 degrees
        // and y comes from the Mercator latitude formula. For example, 47.61, -122.33 at zoom 14
        // gives about 2624.6 and 5722.1, so the tile is x 2624, y 5722.
        double n = 1 << zoom;
        double sin = Math.sin(Math.toRadians(latitude));
        return new int[]{(int) ((longitude + 180) / 360 * n),
                (int) ((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * n)};
    }

    private static String quadKey(double latitude, double longitude, int zoom) {
        int[] xy = tile(latitude, longitude, zoom);
        StringBuilder key = new StringBuilder();
        // One digit per zoom level, from the top bit down: the x bit adds 1 and the y bit adds 2.
        // For example, x 1, y 2 at zoom 2 gives "21".
        for (int i = zoom; i > 0; i--) {
            int mask = 1 << (i - 1);
            key.append(((xy[0] & mask) != 0 ? 1 : 0) + ((xy[1] & mask) != 0 ? 2 : 0));
        }
        return key.toString();
    }

    private static MapSurface surface(View view) {
        // Searches the view tree depth-first and returns the first map surface it finds, or null
        // if there is none.
        if (view instanceof MapSurface) {
            return (MapSurface) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MapSurface found = surface(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The markers on the stand-in map (it keeps them to itself, as the renderer does). */
    @SuppressWarnings("unchecked")
    private static List<Marker> markers(MapSurface surface) throws Exception {
        // Reads the surface's private "markers" field through reflection, as the surface has no
        // getter for it.
        Field field = MapSurface.class.getDeclaredField("markers");
        field.setAccessible(true);
        return (List<Marker>) field.get(surface);
    }
}
