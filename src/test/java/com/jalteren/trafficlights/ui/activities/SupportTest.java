/*
 * Checks that MainActivity's light cycles follow its lifecycle and that the drawer's support items
 * open the support screens with the fields SupportManager set, against a local SDK server. setUp
 * only starts the server, overrides the endpoints, grants location and sets a last known fix; each
 * test builds its own activity, because the first one needs the first-run screens and the second
 * marks them seen before building. select performs a drawer item and drains the looper. screen
 * builds the started support activity from its intent, and texts flattens its view tree into text
 * lines that the tests search for the configured fields. tearDown clears the endpoint override and
 * stops the server.
 */
package com.jalteren.trafficlights.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.server.SdkServer;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.trafficlights.App;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.ui.fragments.FrueFragment;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.rating.ui.RateMyAppDialog;
import com.zendesk.sdk.requests.RequestActivity;

import java.util.ArrayList;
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
import org.robolectric.fakes.RoboMenuItem;

/**
 * MainActivity's light cycles follow its lifecycle, and the drawer's support items open the
 * support screens with what SupportManager configured, with the SDK on the local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SupportTest {
    private SdkServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start(0);
        DefaultEndpointConfig.setOverride(server.endpoints());
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.609);
        here.setLongitude(-122.3405);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() {
        DefaultEndpointConfig.setOverride(null);
        server.stop();
    }

    @Test
    public void lightCyclesFollowTheActivity() throws Exception {
        // The first-run preference is left unset here, so resume shows the first-run screens that
        // are checked below.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        // onCreate: the navigation controller installed the toolbar and the drawer toggle.
        assertNotNull(activity.navigationController.drawerToggle);
        assertNotNull(activity.getSupportActionBar());
        // onResume: the first-run screens show.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(FrueFragment.class.getName()));
        // onOptionsItemSelected: home reaches the drawer toggle, which opens the drawer.
        assertFalse(activity.navigationController.isDrawerOpen());
        // onOptionsItemSelected returns true only when the toggle consumed the home item.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        // Robolectric does not draw, so the drawer's slide is stepped here as drawing would.
        for (int i = 0; i < 100 && !activity.navigationController.isDrawerOpen(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            activity.navigationController.drawerLayout.computeScroll();
        }
        assertTrue(activity.navigationController.isDrawerOpen());
        // onStop unregisters the light cycles from the bus, so starting again registers them anew.
        controller.pause().stop();
        controller.start().resume();
        idle();
        // The test checks no state after this point; it passes as long as none of these lifecycle
        // steps throws.
        controller.pause().stop().destroy();
    }

    @Test
    public void drawerSupportItemsOpenTheSupportScreens() throws Exception {
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("show_frue", false).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The support id exists only once the SDK core is initialized; waitFor pumps the looper
        // until it is.
        waitFor(JalterenCore::isInitialized);
        final String supportId = JalterenCore.getSupportId();

        select(R.id.navigation_item_tickets);
        List<String> lines = screen(RequestActivity.class, shadowOf(activity).getNextStartedActivity());
        // The support screens lay their configured fields out as text, so a plain line match shows
        // the id and the request tag arrived.
        assertTrue(lines.toString(), lines.contains("Field 23788287: " + supportId));
        assertTrue(lines.toString(), lines.contains("Field 24336103: Help Request In Settings"));

        select(R.id.navigation_item_help);
        lines = screen(ContactZendeskActivity.class, shadowOf(activity).getNextStartedActivity());
        assertTrue(lines.toString(), lines.contains("Field 24336103: Help Request In Settings"));

        // Rate: the dialog shows even after "don't remind", and its feedback button carries the
        // configuration's additional info.
        select(R.id.navigation_item_rate);
        AlertDialog dialog = rateDialog();
        // The negative button is "don't remind"; the next select checks that the dialog still
        // shows after it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        select(R.id.navigation_item_rate);
        dialog = rateDialog();
        // The neutral button is the feedback button, which starts the contact screen.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        lines = screen(ContactZendeskActivity.class, shadowOf(activity).getNextStartedActivity());
        assertTrue(lines.toString(), lines.contains("Field 24336103: Rate Us In Settings"));
        // The additional info comes last on the contact screen, and it ends with the support id
        // line.
        assertTrue(lines.toString(), lines.get(lines.size() - 1).contains("JALTEREN Support Id   = " + supportId));
    }

    private void select(final int id) {
        final NavigationView navigation = activity.findViewById(R.id.navigation_view);
        // performIdentifierAction returns false when no item has the id, so a wrong id fails here
        // rather than later.
        assertTrue(navigation.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    private AlertDialog rateDialog() {
        final RateMyAppDialog fragment = (RateMyAppDialog) activity.getSupportFragmentManager().findFragmentByTag("rate_my_app_dialog");
        assertNotNull(fragment);
        // The dialog must be showing, not only added, for its buttons to be clicked.
        final AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private List<String> screen(final Class<? extends Activity> type, final Intent intent) {
        assertNotNull(intent);
        // The intent's explicit component must name the expected support activity class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building the activity from the started intent runs its onCreate with the extras that
        // SupportManager put into that intent.
        final Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        final List<String> lines = new ArrayList<>();
        texts(screen.findViewById(android.R.id.content), lines);
        return lines;
    }

    private static void texts(final View view, final List<String> lines) {
        // Depth-first walk in layout order: every TextView, buttons included, adds its text; other
        // leaf views add nothing.
        if (view instanceof TextView) {
            lines.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(final java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Unlike the map test's waitFor, this one only runs due tasks and does not move the looper
        // clock.
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }
}
