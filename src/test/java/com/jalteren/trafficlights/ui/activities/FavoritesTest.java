/*
 * Exercises favourite places on MainActivity under Robolectric, with the SDK pointed at a local
 * SdkServer. Before each test, setUp grants both location permissions and puts a last known GPS
 * fix at PIKE, and tearDown undoes this. Tests either seed stored favourites through a manager
 * built straight from the factory before start(), or add them through the UI. They then drive the
 * screen with clicks and synthetic MotionEvents and read the outcome back through stored(),
 * title(), trayButton(), icon() and camera(). Some results arrive off the main looper, so the
 * helpers idle the looper, and waitFor polls until a condition holds or ten seconds pass.
 */
package com.jalteren.trafficlights.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.server.SdkServer;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.trafficlights.App;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.di.ComponentManager;
import com.jalteren.trafficlights.di.FavoritesFactory;
import com.jalteren.trafficlights.di.FavoritesModule;
import com.jalteren.trafficlights.events.ParkingBlockListHolder;
import com.jalteren.trafficlights.favorites.FavoriteLocation;
import com.jalteren.trafficlights.favorites.FavoriteLocationManager;
import com.jalteren.trafficlights.ui.views.TextFloatingActionButton;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Favourite places on the main screen, with the SDK on the local server: the tray, adding at the
 * map's camera, selecting, the list and editing, driven through the views a user touches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class FavoritesTest {
    /** Server places: Pike Place Market and Capitol Hill, both in Seattle. */
    private static final LatLng PIKE = new LatLng(47.609, -122.3405);
    /**
     * place() hands out PIKE for even indexes and CAPITOL_HILL for odd ones, so seeded favourites
     * alternate between these two.
     */
    private static final LatLng CAPITOL_HILL = new LatLng(47.6152, -122.3141);

    /**
     * Started afresh for each test in setUp and stopped in tearDown.
     */
    private SdkServer server;
    /**
     * Replaced by each start(); kept as a field so the restart test can pause, stop and destroy
     * the running activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start(0);
        // The override is set before any activity is built, so every SDK request in the test
        // reaches this server.
        DefaultEndpointConfig.setOverride(server.endpoints());
        final Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity starts, so the tests never have to answer the permission
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(PIKE.latitude);
        here.setLongitude(PIKE.longitude);
        here.setTime(System.currentTimeMillis());
        // The fix sits on PIKE, so the app starts out knowing a location at the first seeded
        // place.
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() {
        // Undoes setUp so the next test gets a fresh SDK core, no endpoint override, and no server
        // left running.
        JalterenCore.reset();
        DefaultEndpointConfig.setOverride(null);
        server.stop();
    }

    @Test
    public void addStoresCameraAndRenamesByZoomThenPanDismisses() throws Exception {
        start();
        // With nothing stored, the empty state shows, the tray is hidden, and the add button
        // carries the plain crosshair.
        assertEquals(View.VISIBLE, view(R.id.favorite_empty_state).getVisibility());
        assertEquals(View.GONE, view(R.id.favorite_tray).getVisibility());
        assertEquals(R.drawable.ic_crosshair, icon(R.id.add_button));

        // The favourite takes the camera as it stands when add is tapped, so the map is moved
        // first; it is later checked for target PIKE and zoom 15.
        moveMap(new CameraPosition.Builder().a(PIKE).a(15f).a());
        click(R.id.add_button);
        List<FavoriteLocation> stored = stored();
        assertEquals(1, stored.size());
        // The first favourite gets order 1, and its tray button shows that number as text.
        assertEquals(1, stored.get(0).order);
        assertEquals(PIKE, stored.get(0).cameraPosition.target);
        assertEquals(15f, stored.get(0).cameraPosition.zoom, 0f);
        // At zoom 14 and over the neighbourhood names it.
        waitFor(() -> "Pike Place Market".equals(title()));
        assertEquals("Pike Place Market", stored().get(0).address);
        // A newly added favourite becomes the selection, and while anything is selected the add
        // button shows the faded crosshair.
        assertTrue(trayButton(0).isSelected());
        assertEquals("1", trayButton(0).getText());
        assertEquals(View.GONE, view(R.id.favorite_empty_state).getVisibility());
        assertEquals(R.drawable.ic_crosshair_faded, icon(R.id.add_button));

        // A pan dismisses: the title clears, the tray deselects and add comes back.
        pan();
        assertNull(title());
        assertFalse(trayButton(0).isSelected());
        assertEquals(R.drawable.ic_crosshair, icon(R.id.add_button));
        // The map shows the new favourite's marker.
        tapMarkerInTheMiddleUntil("Pike Place Market");

        // Panning clears the selection left by the marker tap, which makes add active again for
        // the second favourite.
        pan();
        // Below zoom 14 the city names it.
        moveMap(new CameraPosition.Builder().a(CAPITOL_HILL).a(11f).a());
        click(R.id.add_button);
        waitFor(() -> "Seattle".equals(title()));
        // Appended at index 1 with order 2, after the favourite from PIKE.
        assertEquals(2, stored().get(1).order);
        assertEquals("2", trayButton(1).getText());
        assertTrue(trayButton(1).isSelected());
    }

    @Test
    public void trayShowsWhatFitsFadesAddUnderDetailsAndRefusesATenth() {
        // Nine seeds, the same number the limit check below relies on; places alternate PIKE,
        // CAPITOL_HILL, PIKE and so on.
        seed("A", "B", "C", "D", "E", "F", "G", "H", "I");
        start();
        final ViewGroup section = (ViewGroup) view(R.id.favorite_section);
        final int shown = section.getChildCount();
        // Fewer than nine buttons fit, so the remainder is reached only through the overflow
        // button.
        assertTrue(shown > 0 && shown < 9);
        for (int i = 0; i < shown; i++) {
            assertEquals(String.valueOf(i + 1), trayButton(i).getText());
        }
        // One more button would not fit in the tray.
        final View first = section.getChildAt(0);
        // Each button takes its width plus its right margin. For example, with 5 shown and buttons
        // 64 wide with an 8 margin, a sixth would need 6 × 72 = 432 pixels, more than the
        // section's width.
        assertTrue((shown + 1) * (first.getWidth() + ((ViewGroup.MarginLayoutParams) first.getLayoutParams()).rightMargin) > section.getWidth());
        assertEquals(View.VISIBLE, view(R.id.overflow_button).getVisibility());

        // A details overlay fades add, and add then does nothing.
        final ParkingBlock block = new Gson().fromJson(data().getAsJsonArray("parkingBlocks").get(0), ParkingBlock.class);
        // Posting the list on the map controller's bus opens the details overlay, much as a real
        // server answer would.
        activity.mapController.bus.post(new ParkingBlockListHolder(Arrays.asList(block), PIKE));
        idle();
        assertEquals(R.drawable.ic_crosshair_faded, icon(R.id.add_button));
        click(R.id.add_button);
        // No snackbar shows up, which is how the test sees that the faded add button did nothing.
        assertNull(snackbarText());
        // Closing the overlay through the back stack gives the add button its plain crosshair
        // again.
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
        assertEquals(R.drawable.ic_crosshair, icon(R.id.add_button));

        // Nine is the limit: a snackbar says so and nothing is added.
        click(R.id.add_button);
        // With nine already stored, the tap shows the limit message and the stored count stays at
        // nine.
        assertEquals(activity.getString(R.string.favorite_limit_message), snackbarText());
        assertEquals(9, stored().size());
    }

    @Test
    public void selectByTrayAndMarkerMovesTheMapAndDoubleTapDismisses() throws Exception {
        // By place(), Market lands on PIKE and Hill on CAPITOL_HILL.
        seed("Market", "Hill");
        start();
        // Tapping a tray button selects that favourite and moves the camera to its stored target
        // and zoom, here CAPITOL_HILL at 15.
        trayButton(1).performClick();
        idle();
        assertEquals("Hill", title());
        assertEquals(CAPITOL_HILL, camera().target);
        assertEquals(15f, camera().zoom, 0f);
        assertTrue(trayButton(1).isSelected());
        assertEquals(R.drawable.ic_crosshair_faded, icon(R.id.add_button));

        // The double tap lands in a corner, away from the marker in the middle, so it dismisses
        // the selection without selecting anything.
        doubleTap();
        assertNull(title());
        assertFalse(trayButton(1).isSelected());

        // The favourite's marker stands on the middle of the map: tapping it selects it.
        tapMarkerInTheMiddleUntil("Hill");
        // Selecting by marker also marks the matching tray button as selected.
        assertTrue(trayButton(1).isSelected());
    }

    @Test
    public void listShowsEveryFavouriteAndARowSelectsAndCloses() {
        seed("P1", "P2", "P3", "P4", "P5", "P6");
        start();
        click(R.id.overflow_button);
        final RecyclerView list = list();
        // The list holds all six favourites, including those the tray had no room for.
        assertEquals(6, list.getAdapter().getItemCount());
        for (int i = 0; i < 6; i++) {
            // Each row holds the order number in child 0 and the name in child 1, following stored
            // order.
            final ViewGroup row = (ViewGroup) list.getChildAt(i);
            assertEquals(String.valueOf(i + 1), ((TextView) row.getChildAt(0)).getText().toString());
            assertEquals("P" + (i + 1), ((TextView) row.getChildAt(1)).getText().toString());
        }

        // Tapping a row closes the list and selects that favourite; index 5 is odd, so the camera
        // goes to CAPITOL_HILL.
        list.getChildAt(5).performClick();
        idle();
        assertNull(listFragment());
        assertEquals("P6", title());
        assertEquals(place(5), camera().target);
        // The sixth is past the tray's buttons: the list button shows the selection.
        assertTrue(view(R.id.overflow_button).isSelected());
    }

    @Test
    public void editReordersByDragDeletesBySwipeAndButtonAndClosesWhenEmpty() {
        seed("A", "B", "C");
        start();
        click(R.id.overflow_button);
        // The edit button toggles edit mode, and while in it the button's label reads done.
        click(R.id.edit_button);
        assertEquals(activity.getString(R.string.done), ((TextView) listFragment().getView().findViewById(R.id.edit_button)).getText().toString());

        // Drag A's handle below B.
        RecyclerView list = list();
        final View a = list.getChildAt(0);
        final View handle = a.findViewById(R.id.handle);
        // The touch starts at the centre of A's drag handle, so the gesture begins a drag rather
        // than a swipe.
        final float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = a.getTop() + a.getHeight() / 2f;
        final long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 0.15 row height each carry the finger 1.5 rows down, past B's centre
            // one row below. The looper is idled after each move so every step is processed before
            // the next.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x, y + i * a.getHeight() * 0.15f, 0));
            idle();
        }
        // Lifting the finger 200 ms after it went down, at the final 1.5-row offset, drops A below
        // B.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, y + a.getHeight() * 1.5f, 0));
        idle();

        // Leaving edit mode renumbers and saves; the tray follows.
        click(R.id.edit_button);
        // Stored order changes only after edit mode is left, and orders are renumbered 1, 2, 3 to
        // match the new positions.
        assertEquals(Arrays.asList("B", "A", "C"), names(stored()));
        assertEquals(Arrays.asList(1, 2, 3), orders(stored()));
        // Each tray button carries its FavoriteLocation as its tag, so the first button now
        // belongs to B.
        assertEquals("B", ((FavoriteLocation) trayButton(0).getTag()).address);
        assertEquals("1", trayButton(0).getText());

        // Swipe the first row (B) away, from its name towards the end.
        click(R.id.edit_button);
        // The RecyclerView is looked up again after edit mode is re-entered, instead of reusing
        // the one read before the first toggle.
        list = list();
        final View b = list.getChildAt(0);
        // The touch starts 10 pixels into the name text, away from the handle, so the gesture
        // becomes a swipe rather than a drag.
        final float from = b.findViewById(R.id.text).getLeft() + 10;
        y = b.getTop() + b.getHeight() / 2f;
        final long swipe = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(swipe, swipe, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of a tenth of the list's width each; the finger lifts a full width from
            // where it started, 150 ms after going down.
            list.dispatchTouchEvent(MotionEvent.obtain(swipe, swipe + 10 * i, MotionEvent.ACTION_MOVE, from + i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(swipe, swipe + 150, MotionEvent.ACTION_UP, from + list.getWidth(), y, 0));
        // A second of looper time lets the swipe finish and the deletion reach the store before it
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("A", "C"), names(stored()));
        // The remaining two favourites are renumbered from 1 with no gap where B was.
        assertEquals(Arrays.asList(1, 2), orders(stored()));

        // The delete buttons take the rest; the emptied list closes and the tray shows its empty state.
        for (int left = 2; left > 0; left--) {
            // Idling first keeps each delete tap out of the debounce window left by the previous
            // one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Row 0 is the current first favourite each time, so two passes delete A and then C.
            list().getChildAt(0).findViewById(R.id.delete).performClick();
            idle();
        }
        assertTrue(stored().isEmpty());
        // Deleting the last favourite closes the list fragment, so the lookup by tag returns null.
        assertNull(listFragment());
        assertEquals(View.VISIBLE, view(R.id.favorite_empty_state).getVisibility());
    }

    @Test
    public void favouritesLastAcrossARestart() throws Exception {
        start();
        moveMap(new CameraPosition.Builder().a(PIKE).a(15f).a());
        click(R.id.add_button);
        waitFor(() -> "Pike Place Market".equals(title()));
        // Tearing the activity down fully means nothing carries over to the next start except what
        // was stored.
        controller.pause().stop().destroy();

        // A new component reads the favourites back from the cache's database.
        ComponentManager.INSTANCE.initialize((App) RuntimeEnvironment.getApplication());
        start();
        // The restored favourite keeps its order, address and camera target.
        assertEquals("1", trayButton(0).getText());
        assertEquals("Pike Place Market", stored().get(0).address);
        assertEquals(PIKE, stored().get(0).cameraPosition.target);
    }

    /** Stores favourites as an earlier run of the app left them, alternating between two places. */
    private static void seed(final String... names) {
        // Builds a manager straight from the factory with the test application, independent of any
        // activity, and a second supplier that returns null.
        final FavoriteLocationManager manager = FavoritesFactory.create(new FavoritesModule(),
                () -> RuntimeEnvironment.getApplication(), () -> null).get();
        final List<FavoriteLocation> favorites = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // The favourite at index i sits at place(i) with zoom 15; seed("A", "B", "C") puts A
            // and C on PIKE and B on CAPITOL_HILL.
            final FavoriteLocation favorite = new FavoriteLocation(new CameraPosition.Builder().a(place(i)).a(15f).a());
            favorite.address = names[i];
            favorites.add(favorite);
        }
        // replaceAll stores the whole list at once, before start() builds the activity that will
        // read it.
        manager.replaceAll(favorites);
    }

    private static LatLng place(final int index) {
        return index % 2 == 0 ? PIKE : CAPITOL_HILL;
    }

    private void start() {
        // setup() runs the activity through its lifecycle up to resumed; the map's fragment still
        // arrives later.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        waitForMap();
    }

    private void waitForMap() {
        try {
            // The map fragment and its view are created asynchronously, so both are polled until
            // they exist.
            waitFor(() -> activity.mapController.mapFragment != null && activity.mapController.mapFragment.getView() != null);
        } catch (InterruptedException e) {
            // Wrapped so start() and its callers don't have to declare InterruptedException.
            throw new AssertionError(e);
        }
        idle();
    }

    private void moveMap(final CameraPosition position) {
        activity.mapController.mapFragment.animateToCameraPosition(position);
        // Idling lets the camera animation run on the main looper before the camera is read.
        idle();
    }

    private void pan() {
        final View map = activity.mapController.mapFragment.getView();
        final long now = SystemClock.uptimeMillis();
        // Down at (100, 100), one move 60 pixels right and 40 down, then up: a drag, not a tap.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 160, 140, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 160, 140, 0));
        idle();
    }

    private List<FavoriteLocation> stored() {
        // Read afresh on every call from the manager the activity holds, so each assertion sees
        // the state at that moment.
        return activity.favoritesProvider.get().getAll();
    }

    private String title() {
        final CharSequence title = activity.getSupportActionBar().getTitle();
        // A null title is how the tests recognise that no favourite is selected.
        return title == null ? null : title.toString();
    }

    private View view(final int id) {
        return activity.findViewById(id);
    }

    private TextFloatingActionButton trayButton(final int index) {
        // The tray's buttons are the direct children of favorite_section, index 0 first.
        return (TextFloatingActionButton) ((ViewGroup) view(R.id.favorite_section)).getChildAt(index);
    }

    private int icon(final int id) {
        // Returns the resource id the drawable was inflated from, so icon checks compare directly
        // with R.drawable ids.
        return shadowOf(((android.widget.ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /** A tap, after the debounce window of the last one. */
    private void click(final int id) {
        // Advancing the looper a full second before each tap moves its clock past the window left
        // by any earlier tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view(id).performClick();
        idle();
    }

    private CameraPosition camera() {
        return activity.mapController.mapFragment.getCameraPosition();
    }

    private Fragment listFragment() {
        // Found by tag, so this returns null once the list has closed.
        return activity.getSupportFragmentManager().findFragmentByTag("favorites_list_fragment");
    }

    private RecyclerView list() {
        // A second of looper time lets the fragment and its rows finish laying out before children
        // are read by position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (RecyclerView) listFragment().getView().findViewById(R.id.favorites_list);
    }

    private String snackbarText() {
        final TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        // Null when no snackbar has been shown at all, which the tests read as "nothing said".
        return text == null ? null : text.getText().toString();
    }

    /** Two taps in a corner, 80 ms apart, with no time passing on the main looper in between. */
    private void doubleTap() {
        final View map = activity.mapController.mapFragment.getView();
        final long now = SystemClock.uptimeMillis();
        // Two down-and-up pairs, starting at now and now + 100, each up coming 20 ms after its own
        // down, at (5, 5) in the corner.
        for (long at : new long[] {now, now + 100}) {
            map.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 5, 5, 0));
            map.dispatchTouchEvent(MotionEvent.obtain(at, at + 20, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        idle();
    }

    /** Taps the middle of the map, where a marker at the camera's target stands, until the title shows. */
    private void tapMarkerInTheMiddleUntil(final String title) throws InterruptedException {
        final View map = activity.mapController.mapFragment.getView();
        waitFor(() -> {
            // Taps 5 pixels above the map's centre. The tap repeats on each poll because the
            // marker may not be drawn yet the first time.
            tap(map, map.getWidth() / 2f, map.getHeight() / 2f - 5);
            return title.equals(title());
        });
    }

    private void tap(final View view, final float x, final float y) {
        final long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the looper 50 ms so the tap is handled before the title is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * The addresses in list order, so reordering and deletion can be compared as one list.
     */
    private static List<String> names(final List<FavoriteLocation> favorites) {
        final List<String> names = new ArrayList<>();
        for (FavoriteLocation favorite : favorites) {
            names.add(favorite.address);
        }
        return names;
    }

    /**
     * The order fields in list order, e.g. [1, 2, 3] once three favourites have been renumbered.
     */
    private static List<Integer> orders(final List<FavoriteLocation> favorites) {
        final List<Integer> orders = new ArrayList<>();
        for (FavoriteLocation favorite : favorites) {
            orders.add(favorite.order);
        }
        return orders;
    }

    private static JsonObject data() {
        try {
            // Reads the server's data file as UTF-8 JSON, the same data the server serves.
            return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SdkServer.DATA_FILE)), "UTF-8")).getAsJsonObject();
        } catch (java.io.IOException e) {
            // An unreadable data file fails the test instead of forcing callers to declare
            // IOException.
            throw new AssertionError(e);
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: requests finish off it. */
    private void waitFor(final java.util.function.BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline of ten seconds; past it, the assertion fails with "timed out".
        final long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any idling, so a condition that already holds returns at
        // once.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            // Sleeping 20 ms gives background threads time to finish work that the next idle then
            // delivers.
            Thread.sleep(20);
        }
    }
}
