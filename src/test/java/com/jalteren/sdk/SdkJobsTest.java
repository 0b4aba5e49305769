/*
 * Calls each SDK job through the same entry points the app uses, against a local SdkServer. setUp
 * starts the server, points the endpoints at it, grants both location permissions and initializes
 * the core with analytics on and the other background features off; tearDown undoes this. Each
 * call reports to a listener subclassed from Answer, and result drives the main looper until that
 * listener fires, then fails on any error. Tests that need a signed-in device call signIn first.
 * Those that change what the server answers restart it and point the override at the new server.
 */
package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.jalteren.sdk.config.SdkConfigSyncTask;
import com.jalteren.sdk.model.Camera;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.LocationMatch;
import com.jalteren.sdk.model.ParkingInfo;
import com.jalteren.sdk.model.XDIncident;
import com.jalteren.sdk.server.SdkServer;
import com.jalteren.sdk.transport.DefaultEndpointConfig;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's jobs, called through JalterenCore as the app calls them, against the local server (stubs/).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {

    /** Downtown Seattle, where the server's data lies. */
    private static final GeoPoint NORTH_WEST = new GeoPoint(47.630, -122.360);
    /**
     * Boxes are always given as the north-west corner first, then the south-east.
     */
    private static final GeoPoint SOUTH_EAST = new GeoPoint(47.590, -122.300);
    /** A box on Lake Washington, with nothing in it. */
    private static final GeoPoint LAKE_NW = new GeoPoint(47.640, -122.260);
    private static final GeoPoint LAKE_SE = new GeoPoint(47.620, -122.240);

    private SdkServer server;
    private Application app;

    /** Collects what a listener hears. */
    abstract static class Answer<T> implements IDataResponseListener<T> {
        T result;
        Error error;
        /**
         * Either callback sets done, so a waiting test stops on a result and on an error alike.
         */
        boolean done;

        @Override
        public void onResult(final T value) {
            result = value;
            done = true;
        }

        @Override
        public void onError(final Error e) {
            error = e;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start(0);
        DefaultEndpointConfig.setOverride(server.endpoints());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        JalterenCore.initialize(app, new Configuration.Builder(app)
                .tripRecordingEnabled(false)
                .locationLearningEnabled(false)
                .calendarNotificationsEnabled(false)
                .analyticsEnabled(true)
                .build());
    }

    @After
    public void tearDown() {
        JalterenCore.reset();
        DefaultEndpointConfig.setOverride(null);
        server.stop();
    }

    /**
     * Polls with a 20 s real-time limit: each pass runs all due main-looper tasks, then sleeps 5
     * ms so network threads can progress. An interrupt turns into an AssertionError.
     */
    private static void await(final BooleanSupplier done) {
        final long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (final InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs the device in, as the first request would. */
    private static void signIn() {
        // With no token held, this request starts the sign-in, and the wait holds until the core
        // reports ready.
        JalterenCore.getAuthenticator().getAccessToken();
        await(JalterenCore::isReady);
    }

    private static <T> T result(final Answer<T> answer) {
        await(() -> answer.done);
        // When there is no error, both message and value are null and the check passes; otherwise
        // the test fails and shows the error's message.
        assertNull(answer.error == null ? null : answer.error.getErrorMessage(), answer.error);
        // Can still be null if the job reported a null result.
        return answer.result;
    }

    private List<Camera> camerasIn(final GeoPoint corner1, final GeoPoint corner2) {
        // A local class that joins Answer to the camera listener interface, which getCamerasInBox
        // needs.
        class Cameras extends Answer<List<Camera>> implements CameraManager.IGetCamerasResponseListener {
        }
        final Cameras answer = new Cameras();
        JalterenCore.getCameraManager().getCamerasInBox(
                new CameraManager.CamerasInBoxOptions(corner1, corner2).setOutOfServiceCamerasExcluded(true), answer);
        return result(answer);
    }

    private static byte[] fetch(final String url) throws Exception {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The status is checked before the body is read, so an error page fails here instead of in
        // the image check.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Checks the first four bytes of the PNG signature; an array shorter than four bytes fails
     * with an index exception.
     */
    private static void assertPng(final byte[] image) {
        assertEquals((byte) 0x89, image[0]);
        // The char and the byte are both widened to long, so 'P' matches the byte 80.
        assertEquals('P', image[1]);
        assertEquals('N', image[2]);
        assertEquals('G', image[3]);
    }

    @Test
    public void signsInTheDevice() {
        // With no token held, asking for one signs the device in; the SDK is then ready.
        assertNull(JalterenCore.getAuthenticator().getAccessToken());
        await(JalterenCore::isReady);
        // After ready, the authenticator holds a token.
        assertNotNull(JalterenCore.getAuthenticator().getAccessToken());
    }

    @Test
    public void aRefusedTokenAsksForReauthentication() throws Exception {
        // A one-element array lets the anonymous listener set the flag, since a local captured by
        // it must be effectively final.
        final boolean[] reauthenticate = {false};
        JalterenCore.addAuthenticationListener(new JalterenCore.AuthenticationListener() {
            @Override
            public void onAuthenticated() {
            }

            @Override
            public void onReauthenticationRequired() {
                reauthenticate[0] = true;
            }
        });
        signIn();
        // A server that never issued the held tokens answers 42 to them and to their renewal.
        server.stop();
        server = SdkServer.start(0);
        DefaultEndpointConfig.setOverride(server.endpoints());

        class Cameras extends Answer<List<Camera>> implements CameraManager.IGetCamerasResponseListener {
        }
        final Cameras answer = new Cameras();
        JalterenCore.getCameraManager().getCamerasInBox(new CameraManager.CamerasInBoxOptions(NORTH_WEST, SOUTH_EAST), answer);
        // Waits for both the camera call to finish and the reauthentication callback; whether the
        // call ended in a result or an error is not checked.
        await(() -> answer.done && reauthenticate[0]);
    }

    @Test
    public void findsTheIncidentsInABox() {
        class Incidents extends Answer<List<XDIncident>> implements IncidentsManager.IXDIncidentResponseListener {
        }
        final Incidents downtown = new Incidents();
        final Incidents lake = new Incidents();
        // Created directly as an anonymous subclass instead of taken from JalterenCore.
        final IncidentsManager manager = new IncidentsManager() {
        };
        // Both requests are sent before either is awaited, and result then waits on each in turn.
        manager.getXDIncidentsInBox(new IncidentsManager.XDIncidentOptionsInBox(NORTH_WEST, SOUTH_EAST), downtown);
        manager.getXDIncidentsInBox(new IncidentsManager.XDIncidentOptionsInBox(LAKE_NW, LAKE_SE), lake);

        // The downtown box holds six incidents and the lake box none.
        assertEquals(6, result(downtown).size());
        assertEquals(0, result(lake).size());
    }

    @Test
    public void findsTheWeatherInABoxWhenOnlyWeatherIsAsked() throws Exception {
        // A copy of the server's data where the slow traffic on SR-99 is a weather item.
        final JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SdkServer.DATA_FILE)), "UTF-8")).getAsJsonObject();
        // The sixth incident, index 5, gets type 5; every other item keeps its type.
        data.getAsJsonArray("incidents").get(5).getAsJsonObject().addProperty("type", 5);
        final Path file = Files.createTempFile("weather", ".json");
        Files.write(file, data.toString().getBytes("UTF-8"));
        server.stop();
        // The server restarts on the edited copy, and the override must follow the new server's
        // endpoints.
        server = SdkServer.start(0, file.toString());
        DefaultEndpointConfig.setOverride(server.endpoints());

        class Incidents extends Answer<List<XDIncident>> implements IncidentsManager.IXDIncidentResponseListener {
        }
        final Incidents weather = new Incidents();
        new IncidentsManager() {
        }.getXDIncidentsInBox(new IncidentsManager.XDIncidentOptionsInBox(NORTH_WEST, SOUTH_EAST).setIncidentTypes(0x10), weather);

        assertEquals(1, result(weather).size());
        Files.delete(file);
    }

    @Test
    public void findsTheIncidentsInABoxThroughTheLegacyCall() {
        class Incidents extends Answer<List<Incident>> implements IncidentsManager.IIncidentsResponseListener {
        }
        final Incidents answer = new Incidents();
        new IncidentsManager() {
        }.getIncidentsInBox(new IncidentsManager.IncidentBoxOptions(NORTH_WEST, SOUTH_EAST), answer);

        final List<Incident> incidents = result(answer);
        assertEquals(6, incidents.size());
        // The first incident's latitude is compared to within 1e-6 degrees.
        assertEquals(47.6079, incidents.get(0).getLocation().getLatitude(), 1e-6);
    }

    @Test
    public void reviewsAnIncident() {
        class Review extends Answer<Boolean> implements IncidentsManager.IIncidentReviewListener {
        }
        final Review answer = new Review();
        new IncidentsManager() {
        }.reviewIncident(new IncidentsManager.IncidentReviewOptions(1001, 2), answer);

        assertTrue(result(answer));
        // The server must have recorded exactly one review counted under id 1001 and true.
        assertEquals(1, server.getReviewCount(1001, true));
    }

    @Test
    public void findsTheCamerasInABoxAndLoadsAnImage() throws Exception {
        // The out-of-service camera on Mercer St is left out.
        final List<Camera> cameras = camerasIn(NORTH_WEST, SOUTH_EAST);
        // Three cameras are left after the exclusion, and the lake box has none.
        assertEquals(3, cameras.size());
        assertEquals(0, camerasIn(LAKE_NW, LAKE_SE).size());

        // The URL comes from the first camera returned, so this depends on the server's order.
        final String url = JalterenCore.getCameraManager().getCameraUrl(new CameraManager.CameraImageOptions(cameras.get(0)));
        assertPng(fetch(url));
    }

    @Test
    public void findsParkingLotsAndOnStreetBlocksInABox() {
        class Parking extends Answer<ParkingInfo> implements ParkingManager.IParkingInfoResponseListener {
        }
        final Parking lots = new Parking();
        final Parking blocks = new Parking();
        JalterenCore.getParkingManager().getParkingInfoInBox(
                new ParkingManager.ParkingBoxOptions(NORTH_WEST, SOUTH_EAST).setOutputFields(255), lots);
        JalterenCore.getParkingManager().getParkingInfoInBox(
                new ParkingManager.ParkingBoxOptions(NORTH_WEST, SOUTH_EAST).setOutputFields(255).setParkingType(2), blocks);

        assertEquals(3, result(lots).getParkingLots().size());
        assertEquals(2, result(blocks).getParkingBlocks().size());
        // result is called twice on blocks; the second call returns at once because done is
        // already set.
        assertEquals(47.6101, result(blocks).getParkingBlocks().get(0).getFromPoint().getLatitude(), 1e-6);
    }

    @Test
    public void findsTheSlowdownsInABoxWithTheChosenSeverities() {
        class Slowdowns extends Answer<List<DangerousSlowdown>>
                implements DangerousSlowdownsManager.IDangerousSlowdownsResponseListener {
        }
        final Slowdowns answer = new Slowdowns();
        // Severities 4 and 5 only (bits 3 and 4).
        JalterenCore.getDangerousSlowdownsManager().getDangerousSlowdownsInBox(
                new DangerousSlowdownsManager.DangerousSlowdownsBoxOptions(NORTH_WEST, SOUTH_EAST).setSeverity(0x18), answer);

        final List<DangerousSlowdown> slowdowns = result(answer);
        assertEquals(2, slowdowns.size());
        // The first slowdown returned has severity 4.
        assertEquals(DangerousSlowdown.Severity.SEVERITY_4, slowdowns.get(0).getSeverity());
    }

    @Test
    public void reverseGeocodesToTheNearestPlace() {
        class Places extends Answer<List<LocationMatch>> implements SearchManager.ISearchResponseListener {
        }
        final Places answer = new Places();
        JalterenCore.getSearchManager().reverseGeocode(
                new SearchManager.ReverseGeocodeOptions(new GeoPoint(47.6093, -122.3410)), answer);

        // The nearest match to the point is expected first, with the neighbourhood Pike Place
        // Market.
        assertEquals("Pike Place Market", result(answer).get(0).getAddress().getNeighbourhood());
    }

    @Test
    public void geocodesAnAddress() {
        class Places extends Answer<List<LocationMatch>> implements SearchManager.ISearchResponseListener {
        }
        final Places answer = new Places();
        JalterenCore.getSearchManager().geocode(new SearchManager.GeocodeOptions("400 Broad St"), answer);

        assertEquals("Lower Queen Anne", result(answer).get(0).getAddress().getNeighbourhood());
    }

    @Test
    public void loadsATrafficTile() throws Exception {
        // Unlike the other job calls, this test signs in before building the tile URL.
        signIn();
        // Tile x 1309, y 2860 at zoom 13, with opacity 80 and the given speed bucket id.
        final String url = JalterenCore.getTileManager().getTileUrl(1309, 2860, 13,
                new TileManager.TileOptions().setOpacity(80).setSpeedBucketId(364253195));
        assertPng(fetch(url));
    }

    @Test
    public void syncsTheSdkConfiguration() {
        // Before the sync, the configuration gives 14.
        assertEquals(14, JalterenCore.getConfiguration().getCamerasConfig().getDisplayMinZoomLevel());
        new SdkConfigSyncTask(app).sync();
        // sync runs on the test thread, and the wait drains the main looper until the value
        // becomes 13.
        await(() -> JalterenCore.getConfiguration().getCamerasConfig().getDisplayMinZoomLevel() == 13);
    }
}
