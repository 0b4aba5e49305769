/*
 * Puts each map layer on a map fragment the way the app does and checks what the layer draws and
 * reports on a tap. The layers are incidents, traffic cameras, parking lots, on-street blocks and
 * slowdowns. Setup starts a local SDK server on a free port, points the endpoints at it, grants
 * location permissions and initializes the core with its background features off. Each test then
 * wires a click listener into a shared list and calls show() to wait until the expected number of
 * markers appear with icons. It taps markers through MapMarkers, checks the posted items and
 * finally calls switchOff() to make sure the layer's markers are gone. Teardown stops the
 * executor, resets the core, clears the endpoint override and stops the server, in that order.
 */
package com.jalteren.sdk.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.MapMarkers;
import com.google.android.m4b.maps.model.MapSurface;
import com.google.android.m4b.maps.model.Marker;
import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.IncidentsManager;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.model.Camera;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.sdk.server.SdkServer;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.sdk.ui.map.incidents.IncidentsOverlay;
import com.jalteren.sdk.ui.map.on_street_parking.OnStreetParkingOverlay;
import com.jalteren.sdk.ui.map.parking.ParkingLotsOverlay;
import com.jalteren.sdk.ui.map.slowdowns.DangerousSlowdownsOverlay;
import com.jalteren.sdk.ui.map.traffic_cameras.TrafficCamerasOverlay;
import com.jalteren.sdk.ui.util.GeoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyPath;

/**
 * Each layer on the map as the app adds it: its items for the visible box come from the local server, single
 * markers and clusters each with an icon; a tap posts the items; the map filters' calls take the layer off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = MapOverlaysTest.ReservingPath.class)
public class MapOverlaysTest {
    /** The on-street lines reserve room in their paths, which Robolectric's plain graphics do not offer. */
    @Implements(Path.class)
    public static class ReservingPath extends ShadowLegacyPath {
        /**
         * Left empty so that reserving points in a path does nothing instead of failing when the
         * on-street lines are drawn.
         */
        @Implementation
        protected void incReserve(int extraPtCount) {
        }
    }

    /**
     * The local server that answers the SDK's requests. It is started fresh for each test.
     */
    private SdkServer server;
    private FragmentActivity activity;
    private MarkerOverlayFragment mapFragment;
    /**
     * Given to every overlay for its background work and shut down in tearDown.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Each listener appends the list of items from one tap, so its size is the number of taps that
     * were handled.
     */
    private final List<List<?>> tapped = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick any free port. endpoints() then hands its real address to
        // the SDK.
        server = SdkServer.start(0);
        DefaultEndpointConfig.setOverride(server.endpoints());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Trip recording, location learning, calendar notifications and analytics are turned off,
        // so only the requests the layers make reach the server.
        JalterenCore.initialize(app, new Configuration.Builder(app).tripRecordingEnabled(false)
                .locationLearningEnabled(false).calendarNotificationsEnabled(false).analyticsEnabled(false).build());
        // Asks for a token right away. The loop below then waits, at most 500 rounds of idle(),
        // for the core to report it is ready.
        JalterenCore.getAuthenticator().getAccessToken();
        for (int i = 0; i < 500 && !JalterenCore.isReady(); i++) {
            idle();
        }
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mapFragment = new MarkerOverlayFragment();
    }

    @After
    public void tearDown() {
        executor.shutdownNow();
        JalterenCore.reset();
        DefaultEndpointConfig.setOverride(null);
        server.stop();
    }

    /**
     * Runs the queued main-looper tasks, then sleeps 20 ms so that executor threads and the server
     * get time to answer before the next round.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    /** Adds the layer as the main map does, shows the map at the place, and waits for the layer's markers. */
    private List<Marker> show(ClusteringOverlay<?, ?, ?> overlay, LatLng at, float zoom, int markers,
                              LatLng... positions) throws Exception {
        // The overlay has to be added and refreshing turned on before the fragment is committed,
        // so the layer is in place when the map first loads.
        mapFragment.addOverlay(overlay);
        mapFragment.setOverlaysRefreshEnabled(true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mapFragment).commitNow();
        for (int i = 0; i < 100 && !mapFragment.isMapReady(); i++) {
            idle();
        }
        // Moving the camera sets the visible box that the layer asks the server about.
        mapFragment.animateToLocation(at, zoom, null, null);
        List<Marker> shown = layer(positions);
        // Polls up to 500 times, which is at least 10 s of sleeping, until the wanted number of
        // markers are at the given positions. The assert then fails with the count actually seen.
        for (int i = 0; i < 500 && shown.size() < markers; i++) {
            idle();
            shown = layer(positions);
        }
        assertEquals(markers, shown.size());
        for (Marker marker : shown) {
            // Every marker, single or cluster, must have a non-empty icon drawn.
            Bitmap icon = MapMarkers.icon(surface(), marker);
            assertNotNull(icon);
            assertTrue(icon.getWidth() > 0 && icon.getHeight() > 0);
        }
        return shown;
    }

    private MapSurface surface() {
        return MapMarkers.surface(mapFragment.getView());
    }

    private static boolean same(LatLng a, LatLng b) {
        // 1e-5 degrees is about a metre, which absorbs rounding between the server's coordinates
        // and the marker positions.
        return Math.abs(a.latitude - b.latitude) < 1e-5 && Math.abs(a.longitude - b.longitude) < 1e-5;
    }

    /** The markers on the map at the layer's item positions; a cluster sits on its item closest to its centre. */
    private List<Marker> layer(LatLng... positions) throws ReflectiveOperationException {
        List<Marker> result = new ArrayList<>();
        // Markers that are not at any of the positions, such as the ones from other layers, are
        // ignored.
        for (Marker marker : MapMarkers.markers(surface())) {
            for (LatLng position : positions) {
                if (same(marker.getPosition(), position)) {
                    result.add(marker);
                    break;
                }
            }
        }
        return result;
    }

    private static Marker at(List<Marker> markers, LatLng position) {
        for (Marker marker : markers) {
            if (same(marker.getPosition(), position)) {
                return marker;
            }
        }
        // Fails the test instead of returning null, so a missing marker is reported at its
        // position.
        throw new AssertionError("no marker at " + position);
    }

    /** What the map filters do when a layer is switched off. */
    private void switchOff(ClusteringOverlay<?, ?, ?> overlay, LatLng... positions) throws Exception {
        // Empties the items, disables the layer and forces a refresh, in the order the filters do
        // it. One idle round is then enough for the markers to be gone.
        overlay.updateOverlay(Collections.emptyList());
        overlay.setEnabled(false);
        overlay.refresh(true);
        idle();
        assertTrue(layer(positions).isEmpty());
    }

    @Test
    public void incidentsShowInClustersAndSinglesAndATapPostsThem() throws Exception {
        // The incidents manager is an anonymous class that overrides nothing, so it keeps only the
        // interface's own behaviour.
        IncidentsOverlay incidents = new IncidentsOverlay(mapFragment, activity.getSupportLoaderManager(),
                new IncidentsManager() {
                }, executor, true);
        incidents.setOnIncidentClickListener(new IncidentsOverlay.IOnIncidentClickListener() {
            @Override
            public boolean onIncidentClicked(List<Incident> items, LatLng at) {
                // List.add returns true, so each tap is reported back as handled.
                return tapped.add(items);
            }
        });
        // the congestion (the last) is placed at its tail
        LatLng[] places = {new LatLng(47.6079, -122.3262), new LatLng(47.6138, -122.3386), new LatLng(47.6015, -122.3343),
                new LatLng(47.6205, -122.3493), new LatLng(47.6097, -122.3422), new LatLng(47.5921, -122.3318)};

        // about 2.6 km grouping reach at zoom 12
        List<Marker> markers = show(incidents, new LatLng(47.607, -122.333), 12f, 3, places);
        // Each tap adds one list, so the sizes of the last lists added sum to how many incidents
        // the three markers stand for: all six places.
        int clustered = 0;
        for (Marker marker : markers) {
            MapMarkers.tap(surface(), marker);
            clustered += tapped.get(tapped.size() - 1).size();
        }
        assertEquals(6, clustered);
        assertEquals(3, tapped.size());

        switchOff(incidents, places);
    }

    @Test
    public void camerasInServiceShowAndATapPostsTheCamera() throws Exception {
        TrafficCamerasOverlay cameras = new TrafficCamerasOverlay(mapFragment, activity.getSupportLoaderManager(),
                JalterenCore.getCameraManager(), executor);
        cameras.setOnCameraClickListener(new TrafficCamerasOverlay.IOnTrafficCameraClickListener() {
            @Override
            public boolean onTrafficCameraClicked(List<Camera> items, LatLng at) {
                return tapped.add(items);
            }
        });
        // Four camera places, of which the map must show three.
        LatLng[] places = {new LatLng(47.6082, -122.3259), new LatLng(47.6059, -122.3391), new LatLng(47.6245, -122.3343),
                new LatLng(47.5901, -122.3117)};

        // the one out of service is not asked for
        List<Marker> markers = show(cameras, new LatLng(47.607, -122.333), 14f, 3, places);
        // places[1] is apart from the other cameras at zoom 14, so its marker posts exactly one
        // camera.
        MapMarkers.tap(surface(), at(markers, places[1]));
        assertEquals(1, tapped.size());
        // The posted camera's own geo point has to match the marker it was tapped on.
        assertTrue(same(places[1], GeoUtils.geoPointToLatLng(((Camera) tapped.get(0).get(0)).getGeoPoint())));

        switchOff(cameras, places);
    }

    @Test
    public void parkingLotsShowAndATapPostsTheLot() throws Exception {
        ParkingLotsOverlay lots = new ParkingLotsOverlay(mapFragment, activity.getSupportLoaderManager(),
                JalterenCore.getParkingManager(), executor, true, true);
        lots.setOnParkingClickListener(new ParkingLotsOverlay.IOnParkingLotClickListener() {
            @Override
            public boolean onParkingLotClicked(List<ParkingLot> items, LatLng at) {
                return tapped.add(items);
            }
        });
        // Three lots, and all three must show as separate markers at zoom 14.
        LatLng[] places = {new LatLng(47.6094, -122.3418), new LatLng(47.6117, -122.3317), new LatLng(47.6226, -122.3525)};

        List<Marker> markers = show(lots, new LatLng(47.607, -122.333), 14f, 3, places);
        MapMarkers.tap(surface(), at(markers, places[0]));
        assertEquals(1, tapped.size());
        ParkingLot lot = (ParkingLot) tapped.get(0).get(0);
        // The lot's latitude and longitude must match the tapped marker's place.
        assertTrue(same(places[0], new LatLng(lot.getLatitude(), lot.getLongitude())));

        switchOff(lots, places);
    }

    @Test
    public void onStreetBlocksInTheBoxShowAndATapPostsTheBlock() throws Exception {
        OnStreetParkingOverlay blocks = new OnStreetParkingOverlay(mapFragment, activity.getSupportLoaderManager(),
                JalterenCore.getParkingManager(), executor, true, true);
        blocks.setOnClickListener(new OnStreetParkingOverlay.IOnParkingBlockClickListener() {
            @Override
            public boolean onParkingBlockClicked(List<ParkingBlock> items, LatLng at) {
                return tapped.add(items);
            }
        });
        // a block's marker sits at the middle of its line; the second block is outside the box at zoom 17
        LatLng first = new LatLng(47.6106, -122.33785);

        // Centres the map on the first block's marker itself at zoom 17 and expects exactly one
        // marker there.
        List<Marker> markers = show(blocks, first, 17f, 1, first);
        MapMarkers.tap(surface(), markers.get(0));
        assertEquals(1, tapped.size());
        // The street name shows that the block itself was posted, not just a position.
        assertEquals("Pine St", ((ParkingBlock) tapped.get(0).get(0)).getStreetName());

        switchOff(blocks, first);
    }

    @Test
    public void slowdownsShowOneMarkerEachAndATapPostsTheSlowdown() throws Exception {
        DangerousSlowdownsOverlay slowdowns = new DangerousSlowdownsOverlay(mapFragment, activity.getSupportLoaderManager(),
                JalterenCore.getDangerousSlowdownsManager(), executor);
        slowdowns.setOnDangerousSlowdownsClickListener(new DangerousSlowdownsOverlay.IOnDangerousSlowdownClickListener() {
            @Override
            public boolean onDangerousSlowdownClicked(List<DangerousSlowdown> items, LatLng at) {
                return tapped.add(items);
            }
        });
        // Three slowdown places, and each must have its own marker.
        LatLng[] places = {new LatLng(47.6042, -122.3275), new LatLng(47.6078, -122.3399), new LatLng(47.5912, -122.3162)};

        // DS-301 and DS-302 are within reach of each other at zoom 12, but slowdowns never cluster
        List<Marker> markers = show(slowdowns, new LatLng(47.607, -122.333), 12f, 3, places);
        MapMarkers.tap(surface(), at(markers, places[1]));
        assertEquals(1, tapped.size());
        // The slowdown's position is converted from its geo point before it is compared with the
        // tapped marker.
        assertTrue(same(places[1], GeoUtils.geoPointToLatLng(((DangerousSlowdown) tapped.get(0).get(0)).getPosition())));

        switchOff(slowdowns, places);
    }
}
