/*
 * Opens the layers panel of MainActivity and checks how filter toggles are saved and announced.
 * Permissions are granted and the first-run pages and rating reminder are turned off, so setup
 * goes straight to the map. Each tap is written to the default shared preferences right away,
 * while the Otto bus receives nothing until the panel closes. On close, events go out only for
 * layers whose final state differs from the opening one, and an analytics event records the list.
 */
package com.jalteren.trafficlights.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.server.SdkServer;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.analytics.MixpanelQueue;
import com.jalteren.trafficlights.events.BoolIntHolder;
import com.jalteren.trafficlights.events.BooleanHolder;
import com.jalteren.trafficlights.events.FlagHolder;
import com.jalteren.trafficlights.events.IntHolder;
import com.jalteren.trafficlights.ui.fragments.MapFiltersFragment;
import com.jalteren.trafficlights.util.SupportManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapFiltersTest
{
    /**
     * Started inside the test and stopped in tearDown, after the SDK core has been reset.
     */
    private SdkServer server;

    @After
    public void tearDown()
    {
        JalterenCore.reset();
        server.stop();
    }

    /** A tap, and the time until the next one can come. */
    private static void click(View view)
    {
        view.performClick();
        // Idling runs the work each tap posts, so preferences can be read right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachToggleIsStoredAtOnceAndOnlyChangedLayersReachTheMapOnClose() throws Exception
    {
        server = SdkServer.start(0);
        DefaultEndpointConfig.setOverride(server.endpoints());
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // commit() writes synchronously, so the activity built below already sees that the
        // first-run pages are done.
        preferences.edit().putBoolean("show_frue", false).commit();
        // A static flag, turned off so no reminder appears over the layers panel.
        SupportManager.showRatingsReminder = false;
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<Object> posted = new ArrayList<>();
        // Records the four event types in the order they arrive, so the test can check both what
        // is posted on close and in which order.
        activity.bus.register(new Object() {
            @Subscribe public void onTypes(IntHolder event) { posted.add(event); }
            @Subscribe public void onParking(FlagHolder event) { posted.add(event); }
            @Subscribe public void onCameras(BooleanHolder event) { posted.add(event); }
            @Subscribe public void onSlowdowns(BoolIntHolder event) { posted.add(event); }
        });

        // Picking the layers menu item adds MapFiltersFragment, which is then looked up by its
        // tag.
        shadowOf(activity).clickMenuItem(R.id.layers);
        shadowOf(Looper.getMainLooper()).idle();
        final MapFiltersFragment filters = (MapFiltersFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MapFiltersFragment.fragmentTag);
        final View view = filters.getView();
        final int[] toggles = {R.id.map_filter_accident, R.id.map_filter_closure, R.id.map_filter_hazard,
                R.id.map_filter_congestion, R.id.map_filter_construction, R.id.map_filter_event, R.id.map_filter_police,
                R.id.map_filter_camera, R.id.map_filter_lot, R.id.map_filter_slowdowns};
        for (int toggle : toggles) {
            // Everything but construction starts on.
            assertEquals(toggle != R.id.map_filter_construction, view.findViewById(toggle).isSelected());
        }

        click(view.findViewById(R.id.map_filter_accident));
        click(view.findViewById(R.id.map_filter_camera));
        click(view.findViewById(R.id.map_filter_lot));
        // The second tap on lot puts parking back to where it started.
        click(view.findViewById(R.id.map_filter_lot));
        // Each read's default is the opposite of the expected value, so an assertion can't pass
        // just because the key is missing.
        assertEquals(0, preferences.getInt("default_preference_map_alert_settings_accident", 1));
        assertFalse(preferences.getBoolean("default_preference_map_alert_settings_camera", true));
        assertTrue(preferences.getBoolean("default_preference_map_alert_settings_parking", false));
        // Nothing reaches the bus while the panel is open.
        assertTrue(posted.isEmpty());

        ((Toolbar) view.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.close, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Accident types and cameras changed; parking went back to where it was.
        assertEquals(2, posted.size());
        // The count posted is the opening mask with the 8 bit cleared: 494 & ~8 = 486.
        assertEquals(494 & ~8, ((IntHolder) posted.get(0)).count);
        assertFalse(((BooleanHolder) posted.get(1)).enabled);
        // The last MapFilterMenu analytics event carries the chosen list as one comma-separated
        // string.
        assertEquals("closures,hazards,congestion,events,police,parking",
                MixpanelQueue.lastEvent("MapFilterMenu").getString("List Type"));
    }
}
