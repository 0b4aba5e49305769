/*
 * Checks that each item list a marker tap posts on MainActivity's map bus opens the matching
 * details overlay, and that the overlay shows the local server's data. setUp starts the SDK
 * server, points the endpoints at it, reads the data file the server serves, fakes a location fix
 * at TAP, skips the first-run screens, builds the activity and waits for the SDK to be ready.
 * tearDown resets the SDK and stops the server. Tests build items from that JSON with item or
 * fetch incidents through loadIncidents, post a holder event, run idle so the overlay's fragment
 * transaction lands, and then read the overlay through pager by its fragment tag. waitFor takes
 * idle's place where the result comes from work off the main thread.
 */
package com.jalteren.trafficlights.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.m4b.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.IncidentsManager;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.model.Camera;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.sdk.model.XDIncident;
import com.jalteren.sdk.server.SdkServer;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.trafficlights.App;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.di.CacheFactory;
import com.jalteren.trafficlights.di.CacheModule;
import com.jalteren.trafficlights.di.IncidentsFactory;
import com.jalteren.trafficlights.di.IncidentsModule;
import com.jalteren.trafficlights.events.CameraListHolder;
import com.jalteren.trafficlights.events.IncidentListHolder;
import com.jalteren.trafficlights.events.ParkingBlockListHolder;
import com.jalteren.trafficlights.events.ParkingLotListHolder;
import com.jalteren.trafficlights.events.SlowdownListHolder;
import com.jalteren.trafficlights.incidents.CachedIncidentsManager;
import com.jalteren.trafficlights.incidents.IncidentState;
import com.jalteren.trafficlights.incidents.LocalIncident;
import com.jalteren.trafficlights.util.CameraImages;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Provider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The map item details over the main screen, with the SDK on the local server. Each test posts on
 * the app's bus the event that a marker tap on the map posts (MainMapFragment), with MainActivity
 * running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MapItemDetailsTest {
    /**
     * The same point is the device's last known location and the tap carried by every posted
     * event.
     */
    private static final LatLng TAP = new LatLng(47.6097, -122.3331);

    private SdkServer server;
    private JsonObject data;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start(0);
        // The override has to be in place before the activity is built below, so the SDK calls
        // that MainActivity starts reach this server.
        DefaultEndpointConfig.setOverride(server.endpoints());
        // The bindings keep the first camera manager they find; each test's app has its own, signed in to this server.
        CameraImages.cameraManager = null;
        // The file is parsed once per test so that item and the tests can build the same objects
        // the server returns and compare their texts with the overlay.
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SdkServer.DATA_FILE)), "UTF-8")).getAsJsonObject();
        final Application app = RuntimeEnvironment.getApplication();
        // The permissions and a fix stamped with the current time let the activity's location
        // lookups find this point rather than nothing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(TAP.latitude);
        here.setLongitude(TAP.longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The first-run screens were seen before.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_frue", false).commit();
        // setup() takes the activity through create, start and resume to visible, so the map
        // controller and its bus exist before any event is posted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Signed in to the server: a camera's snapshot address needs the access token.
        waitFor(JalterenCore::isReady);
    }

    @After
    public void tearDown() {
        // Each test builds a fresh activity against a fresh server, so the SDK core and the
        // endpoint override are cleared before the server goes away.
        JalterenCore.reset();
        DefaultEndpointConfig.setOverride(null);
        server.stop();
    }

    @Test
    public void incidentPagerAndReviewKeptAcrossReload() throws Exception {
        final List<Incident> incidents = loadIncidents();
        assertTrue(incidents.size() >= 2);
        // Two incidents give a pager of two pages; idle() then runs the transaction that adds the
        // overlay.
        activity.mapController.bus.post(new IncidentListHolder(incidents.subList(0, 2), TAP));
        idle();

        final ViewPager pager = pager("incident_details_fragment");
        assertEquals(2, pager.getAdapter().getCount());
        final View page = pager.getChildAt(0);
        // The scroll view's first child stacks the texts in order: title at 0, time at 1, details
        // at 2, distance at 3.
        final ViewGroup texts = (ViewGroup) ((ViewGroup) page.findViewById(R.id.details_scroll_view)).getChildAt(0);
        final TextView title = (TextView) texts.getChildAt(0);
        assertTrue(title.getText().length() > 0);
        assertNotNull("type icon", title.getCompoundDrawables()[0]);
        assertTrue(((TextView) texts.getChildAt(1)).getText().toString().matches("(Reported|Ends) .+"));
        assertTrue(((TextView) texts.getChildAt(2)).getText().length() > 0);
        assertTrue(((TextView) texts.getChildAt(3)).getText().toString().endsWith(" away"));

        // "Still there" confirms: the server counts it, the bar hides and stays hidden.
        final Incident shown = incidents.get(pager.getCurrentItem());
        page.findViewById(R.id.confirmButton).performClick();
        final View bar = page.findViewById(R.id.button_bar);
        // The review goes to the server off the main thread, so the test waits for the bar to hide
        // instead of idling once.
        waitFor(() -> bar.getVisibility() == View.GONE);
        assertEquals(1, server.getReviewCount(shown.getId(), true));

        // A reload merges the cached state, and the incident shows again without the bar.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // loadIncidents builds a new CachedIncidentsManager; the Confirmed state can only come
        // from the shared cache merged into the fresh server list.
        final LocalIncident reloaded = (LocalIncident) CachedIncidentsManager.findIncidentById(loadIncidents(), shown.getId());
        assertEquals(IncidentState.Confirmed, reloaded.state);
        activity.mapController.bus.post(new IncidentListHolder(new ArrayList<Incident>(Arrays.asList(reloaded)), TAP));
        idle();
        assertEquals(View.GONE, pager("incident_details_fragment").getChildAt(0).findViewById(R.id.button_bar).getVisibility());
    }

    @Test
    public void communityReportShowsItsDescriptionAndClosuresKeepTheirType() throws Exception {
        final Incident report = CachedIncidentsManager.findIncidentById(loadIncidents(), 1004);
        assertTrue(report.isUgi());
        activity.mapController.bus.post(new IncidentListHolder(new ArrayList<Incident>(Arrays.asList(report)), TAP));
        idle();
        final View page = pager("incident_details_fragment").getChildAt(0);
        final ViewGroup texts = (ViewGroup) ((ViewGroup) page.findViewById(R.id.details_scroll_view)).getChildAt(0);
        // Index 2 is the details line, which for a community report is the report's own
        // description.
        assertEquals("Details: Reported crash on Broad St at 5th Ave N", ((TextView) texts.getChildAt(2)).getText().toString());

        // A report may come without its contributor: the app's copy of it has none either.
        final JsonObject anonymous = data.getAsJsonArray("incidents").get(3).getAsJsonObject().deepCopy();
        anonymous.getAsJsonObject("community").remove("contributor");
        // The copy is turned into a LocalIncident directly, without the server, so only the
        // model's handling of a missing contributor is checked.
        assertNull(new LocalIncident(IncidentState.Default, new Gson().fromJson(anonymous, XDIncident.class)).getCommunity().getContributor());

        // Road and lane closures come with the type codes 7 and 9.
        final JsonObject closure = data.getAsJsonArray("incidents").get(4).getAsJsonObject().deepCopy();
        closure.addProperty("type", 7);
        // addProperty replaces the existing "type" value, so the same copy serves both codes.
        assertEquals(Incident.IncidentType.ROAD_CLOSURE, new Gson().fromJson(closure, XDIncident.class).getType());
        closure.addProperty("type", 9);
        assertEquals(Incident.IncidentType.LANE_CLOSURE, new Gson().fromJson(closure, XDIncident.class).getType());
    }

    @Test
    public void cameraSnapshotPlaceholderAndNotice() throws Exception {
        final Camera known = item("cameras", 0, Camera.class);
        // The second camera's JSON with its id replaced by 9999 gives a camera the server has no
        // snapshot for.
        final JsonObject unknownJson = data.getAsJsonArray("cameras").get(1).getAsJsonObject().deepCopy();
        unknownJson.addProperty("id", 9999);
        final Camera unknown = new Gson().fromJson(unknownJson, Camera.class);
        activity.mapController.bus.post(new CameraListHolder(Arrays.asList(known, unknown), TAP));
        idle();

        final ViewGroup pager = pager("cameras_details_fragment");
        // Each page's first child is the camera card: name at 0, snapshot at 1, source at 2.
        final ViewGroup first = (ViewGroup) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        assertEquals(known.getName(), ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals("State DOT", ((TextView) first.getChildAt(2)).getText().toString());
        final ImageView snapshot = (ImageView) first.getChildAt(1);
        // The snapshot view switches to FIT_CENTER once the image has loaded, so that scale type
        // serves as the signal that the load finished.
        waitFor(() -> snapshot.getScaleType() == ImageView.ScaleType.FIT_CENTER);
        assertTrue(snapshot.getDrawable() instanceof BitmapDrawable);
        assertNull(snapshot.getBackground());

        // The server has no image for an unknown camera: the placeholder icon shows on grey.
        final ImageView missing = (ImageView) ((ViewGroup) ((ViewGroup) pager.getChildAt(1)).getChildAt(0)).getChildAt(1);
        assertEquals(ImageView.ScaleType.CENTER, missing.getScaleType());
        assertNotNull(missing.getBackground());
    }

    @Test
    public void parkingLotDetailsAndDialer() {
        // A fake resolved activity for ACTION_DIAL lets the package manager report a dialer for
        // the tel: intent.
        final ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5554443322")), dialer);
        activity.mapController.bus.post(new ParkingLotListHolder(Arrays.asList(item("parkingLots", 0, ParkingLot.class)), TAP));
        idle();

        final View page = pager("parking_lots_details_fragment").getChildAt(0);
        assertEquals("Pike Place Garage", text(page, android.R.id.title));
        assertEquals("Busy", text(page, R.id.dynamic_status));
        assertEquals("82%", text(page, R.id.parking_fill_rate_text));
        assertEquals("1531 Western Ave, Seattle, WA, 98101, US", text(page, R.id.address));
        assertEquals("Open 24 hours", text(page, R.id.hours));
        // The pricing table's first row pairs a duration cell with a price cell.
        final TableRow price = (TableRow) ((TableLayout) page.findViewById(R.id.pricing_container)).getChildAt(0);
        assertEquals("1 hour", ((TextView) price.getChildAt(0)).getText().toString());
        assertEquals("$6.00", ((TextView) price.getChildAt(1)).getText().toString());
        assertTrue(((CheckedTextView) page.findViewById(R.id.payment_type_cash)).isChecked());
        assertTrue(((CheckedTextView) page.findViewById(R.id.payment_type_card)).isChecked());

        page.findViewById(R.id.phone_number).performClick();
        // getNextStartedActivity hands back the intent the phone-number click started and removes
        // it from the recorded list.
        final Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1 206 555 0142", dial.getData().toString());
    }

    @Test
    public void parkingBlockAvailabilityAndCheapestPrice() {
        activity.mapController.bus.post(new ParkingBlockListHolder(Arrays.asList(item("parkingBlocks", 0, ParkingBlock.class)), TAP));
        idle();

        final View page = pager("parking_blocks_details_fragment").getChildAt(0);
        assertEquals("Pine St", text(page, R.id.parking_block_title));
        assertEquals("Limited", text(page, R.id.parking_block_status));
        // The colour is compared as the resolved int of orange500, the colour the "Limited" status
        // is drawn in.
        assertEquals(activity.getResources().getColor(R.color.orange500), ((TextView) page.findViewById(R.id.parking_block_status)).getCurrentTextColor());
        assertEquals("1 hour $4.00", text(page, R.id.parking_block_pricing));
    }

    @Test
    public void slowdownDetails() {
        activity.mapController.bus.post(new SlowdownListHolder(Arrays.asList(item("slowdowns", 0, DangerousSlowdown.class)), TAP));
        idle();

        final View page = pager("dangerous_slowdown_details_fragment").getChildAt(0);
        assertNotNull("severity icon", ((TextView) page.findViewById(R.id.dangerous_slowdown_title)).getCompoundDrawables()[0]);
        // The pattern takes a singular or plural unit, so the check passes whatever age the
        // slowdown has against the current clock.
        assertTrue(text(page, R.id.dangerous_slowdown_time).matches("Reported \\d+ (minute|hour|day)s? ago"));
        assertEquals("Severe slowdown of 37 mph going north on I-5", text(page, R.id.dangerous_slowdown_details));
        assertTrue(text(page, R.id.dangerous_slowdown_distance).endsWith(" away"));
    }

    @Test
    public void overlayOneAtATimeIndicatorAndTapOutside() {
        final ParkingBlock block = item("parkingBlocks", 0, ParkingBlock.class);
        // Two blocks make a two-page overlay, which shows the page indicator.
        activity.mapController.bus.post(new ParkingBlockListHolder(Arrays.asList(block, item("parkingBlocks", 1, ParkingBlock.class)), TAP));
        idle();
        final Fragment two = activity.getSupportFragmentManager().findFragmentByTag("parking_blocks_details_fragment");
        assertEquals(View.VISIBLE, two.getView().findViewById(R.id.indicator).getVisibility());

        // A second tap replaces the overlay; one item hides the indicator.
        activity.mapController.bus.post(new ParkingBlockListHolder(Arrays.asList(block), TAP));
        idle();
        final Fragment one = activity.getSupportFragmentManager().findFragmentByTag("parking_blocks_details_fragment");
        // One child in the container shows that the second post replaced the overlay rather than
        // stacking a new one on top.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.overlay_container)).getChildCount());
        assertEquals(View.GONE, one.getView().findViewById(R.id.indicator).getVisibility());

        // A click on the overlay's root view acts as a tap outside the card and removes the
        // fragment.
        one.getView().performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("parking_blocks_details_fragment"));
    }

    private void idle() {
        // idle() runs the tasks already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds: requests and image loads finish off it. The
     * clock moves on too, for the delayed batches of the image loader's own thread.
     */
    private void waitFor(final java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The 10-second deadline is in wall time. Each pass moves the looper clock by 50 ms and
        // then sleeps 20 ms of real time, so background threads can finish and post their results.
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private <T> T item(final String array, final int index, final Class<T> type) {
        // The named array and index pick one object from the server's data file, and Gson maps it
        // to the model type.
        return new Gson().fromJson(data.getAsJsonArray(array).get(index), type);
    }

    private ViewPager pager(final String tag) {
        // Every details overlay keeps its pages in a ViewPager with the id pager; a tag with no
        // fragment throws a NullPointerException here.
        return (ViewPager) activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.pager);
    }

    private static String text(final View page, final int id) {
        // Shared by the parking and slowdown checks, which read single TextViews by id.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The incidents around the tap as the map loads them: through the app's CachedIncidentsManager. */
    private List<Incident> loadIncidents() throws InterruptedException {
        // The providers give the factory the activity's application context and its map bus, the
        // same inputs the app's injection uses, so this manager shares the app's incident cache.
        final Provider<android.content.Context> context = () -> activity.getApplicationContext();
        final CachedIncidentsManager manager = IncidentsFactory.create(new IncidentsModule(),
                () -> activity.mapController.bus, CacheFactory.create(new CacheModule(), context)).get();
        final AtomicReference<List<XDIncident>> result = new AtomicReference<>();
        // The box spans 47.58 to 47.64 latitude and -122.36 to -122.30 longitude, so TAP at
        // 47.6097, -122.3331 lies inside it.
        final ICancellable request = manager.getXDIncidentsInBox(new IncidentsManager.XDIncidentOptionsInBox(
                new GeoPoint(47.58, -122.36), new GeoPoint(47.64, -122.30)), new IncidentsManager.IXDIncidentResponseListener() {
            @Override
            public void onResult(final List<XDIncident> incidents) {
                result.set(incidents);
            }

            @Override
            public void onError(final com.jalteren.sdk.Error error) {
                // Any SDK error fails the test with the error attached instead of letting waitFor
                // run out its time.
                throw new AssertionError(error);
            }
        });
        assertNotNull(request);
        waitFor(() -> result.get() != null);
        // The results are copied into a List<Incident> so the callers can take sublists and look
        // up ids on it.
        return new ArrayList<Incident>(result.get());
    }
}
