/*
 * Drives MainActivity's navigation drawer against a local SDK server: back handling, the slowdown
 * severity settings, the About screen, the rating reminder and the analytics event on leaving.
 * setUp starts the server, overrides the endpoints, grants location, marks the first run done,
 * turns off the rating reminder and builds the activity through a kept controller, so that a test
 * can drive the lifecycle afterwards. tap opens the drawer and performs a menu item as a user
 * would, then drains the main looper so the chosen screen's fragment exists and can be found by
 * its tag. tearDown resets the SDK core and stops the server.
 */
package com.jalteren.trafficlights.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.server.SdkServer;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.trafficlights.App;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.analytics.MixpanelQueue;
import com.jalteren.trafficlights.events.BoolIntHolder;
import com.jalteren.trafficlights.ui.fragments.AboutFragment;
import com.jalteren.trafficlights.ui.fragments.DangerousSlowdownsSettingsFragment;
import com.jalteren.trafficlights.util.SupportManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest
{
    private SdkServer server;

    private Application app;

    /**
     * The controller is kept so a test can pause and stop the same activity.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity activity;

    @Before
    public void setUp() throws Exception
    {
        server = SdkServer.start(0);
        DefaultEndpointConfig.setOverride(server.endpoints());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // After the first run.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_frue", false).commit();
        // The static flag is cleared before the activity is built, so no rating dialog sits over
        // the screens under test; theRatingReminderShowsOnceTheSdkIsUp sets it again itself.
        SupportManager.showRatingsReminder = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown()
    {
        JalterenCore.reset();
        server.stop();
    }

    private void tap(int item)
    {
        activity.navigationController.drawerLayout.openDrawer(GravityCompat.START);
        // performIdentifierAction runs the item's handler as if tapped; the idle after it commits
        // the fragment the handler shows.
        activity.navigationController.navigationView.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(DialogFragment fragment)
    {
        // The settings and About screens both carry a Toolbar whose title names the screen.
        return ((Toolbar) fragment.getView().findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void backClosesTheDrawerBeforeLeaving()
    {
        assertEquals(5, activity.navigationController.navigationView.getMenu().size());
        // Passing false opens the drawer without animation, so it is open at once.
        activity.navigationController.drawerLayout.openDrawer(GravityCompat.START, false);
        assertTrue(activity.navigationController.isDrawerOpen());

        activity.onBackPressed();
        // The drawer slides shut over the next frames.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            activity.navigationController.drawerLayout.computeScroll();
        }
        assertFalse(activity.navigationController.isDrawerOpen());
        // The first back press only closed the drawer; the second one finishes the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void slowdownSeveritiesAreStoredAtOnceAndTheMaskReachesTheMapOnClose() throws Exception
    {
        final List<BoolIntHolder> posted = new ArrayList<>();
        // An anonymous subscriber on the activity's bus records each BoolIntHolder, the event that
        // carries the severity mask to the map.
        activity.bus.register(new Object() {
            @Subscribe
            public void onSlowdowns(BoolIntHolder event) {
                posted.add(event);
            }
        });
        tap(R.id.navigation_item_slowdowns);
        final DangerousSlowdownsSettingsFragment settings = (DangerousSlowdownsSettingsFragment)
                activity.getSupportFragmentManager().findFragmentByTag(DangerousSlowdownsSettingsFragment.class.getCanonicalName());
        assertEquals(activity.getString(R.string.drawer_slowdowns), title(settings));
        // Default 30: every severity but the first.
        final int[] rows = {R.id.dangerous_slowdown_settings_severity_1, R.id.dangerous_slowdown_settings_severity_2,
                R.id.dangerous_slowdown_settings_severity_3, R.id.dangerous_slowdown_settings_severity_4,
                R.id.dangerous_slowdown_settings_severity_5};
        // Row i is expected checked when i > 0, so the first row starts unchecked and the other
        // four start checked.
        for (int i = 0; i < rows.length; i++) {
            assertEquals(i > 0, ((com.jalteren.trafficlights.ui.views.DangerousSlowdownSettingsItem)
                    settings.getView().findViewById(rows[i])).isChecked());
        }

        // A row takes one tap in half a second.
        for (int row : new int[] {rows[0], rows[4]}) {
            // A second of looper time before each click keeps the taps further apart than the
            // half-second limit, so neither one is dropped.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            settings.getView().findViewById(row).performClick();
        }
        // Clicking row 1 checks it and clicking row 5 unchecks it. With row n as bit n-1, the
        // default 30 = 2+4+8+16 (rows 2 to 5) becomes 15 = 1+2+4+8 (rows 1 to 4), and the value is
        // stored at once.
        assertEquals(15, PreferenceManager.getDefaultSharedPreferences(app)
                .getInt("default_preference_map_alert_settings_slowdowns_severity", 30));
        // Nothing reaches the bus while the settings are open; the map learns the mask only on
        // close.
        assertTrue(posted.isEmpty());

        settings.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the settings posts the mask exactly once.
        assertEquals(1, posted.size());
        assertEquals(15, posted.get(0).severity);
        // The analytics event lists the checked rows, 1 to 4, which match the mask of 15.
        assertEquals("1,2,3,4", MixpanelQueue.lastEvent("Slowdowns").getString("List"));
    }

    @Test
    public void aboutShowsTheVersionOpensItsFiveLinksAndTheLegalNotices()
    {
        tap(R.id.navigation_item_about);
        final AboutFragment about = (AboutFragment) activity.getSupportFragmentManager().findFragmentByTag("AboutFragment");
        assertEquals(activity.getString(R.string.about_title, activity.getString(R.string.app_name_short)), title(about));
        final String copyright = ((TextView) about.getView().findViewById(R.id.copyright_text)).getText().toString();
        assertEquals(String.format(activity.getString(R.string.about_copyright_info), activity.getString(R.string.app_name),
                App.getAppVersion(activity), String.valueOf(Calendar.getInstance().get(Calendar.YEAR))), copyright);

        final int[] links = {R.id.about_link_privacy, R.id.about_link_jalteren_terms, R.id.about_link_website,
                R.id.about_link_google_terms, R.id.about_link_google_privacy_policy};
        // links and urls are parallel arrays: the click on link i must open url i.
        final int[] urls = {R.string.about_url_privacy_policy, R.string.about_url_terms_of_use, R.string.about_url_jalteren_website,
                R.string.about_url_google_terms_conditions, R.string.about_url_google_privacy_policy};
        for (int i = 0; i < links.length; i++) {
            about.getView().findViewById(links[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Each started intent is taken off the application's list, so the next pass reads the
            // next link's intent.
            final Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(activity.getString(urls[i]), opened.getDataString());
        }

        about.getView().findViewById(R.id.about_link_legal_notices).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The legal notices dialog lives in AboutFragment's child fragment manager, tagged with
        // its class name.
        final DialogFragment notices = (DialogFragment) about.getChildFragmentManager()
                .findFragmentByTag(AboutFragment.LegalNoticesDialogFragment.class.getName());
        assertEquals(activity.getString(R.string.about_legal_notices),
                ((MaterialDialog) notices.getDialog()).getTitleView().getText().toString());
    }

    @Test
    public void theRatingReminderShowsOnceTheSdkIsUp()
    {
        SupportManager.showRatingsReminder = true;
        // A second activity is built with the flag set; its setup shows the dialog and clears the
        // flag, so the reminder shows only once.
        final MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(next.getSupportFragmentManager().findFragmentByTag("rate_my_app_dialog"));
        assertFalse(SupportManager.showRatingsReminder);
    }

    @Test
    public void leavingTheAppQueuesTheTimedForegroundEvent() throws Exception
    {
        // Pausing and stopping the activity ends the foreground session; the "$duration" property
        // marks the queued event as a timed one.
        controller.pause().stop();
        assertTrue(MixpanelQueue.lastEvent("Foreground").has("$duration"));
    }
}
