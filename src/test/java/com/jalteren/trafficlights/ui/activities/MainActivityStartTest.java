/*
 * Tests how MainActivity starts against a local SdkServer: the location permission flow through
 * Dexter, starting the SDK and map, refreshing traffic tiles, the rationale and settings dialogs
 * after a denial, the first-run pages, a cancelled Play services result and recreation. Tests
 * without granted permissions go through dexter(), which builds the permission activity from the
 * intent MainActivity started, and answer(), which feeds that activity a result for every
 * requested permission. Waiting on background work goes through Device.runUntil with a condition.
 */
package com.jalteren.trafficlights.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.MapMarkers;
import com.google.android.m4b.maps.model.Marker;
import com.jalteren.sdk.Device;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.server.SdkServer;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.sdk.ui.map.MarkerOverlayFragment;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.ui.fragments.FrueFragment;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest
{
    /**
     * Both location permissions, which are granted, asked for and answered together.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private SdkServer server;

    private Application app;

    @Before
    public void setUp() throws Exception
    {
        server = SdkServer.start(0);
        // Set before any activity is built, so the SDK uses this server unless a test sets another
        // override.
        DefaultEndpointConfig.setOverride(server.endpoints());
        app = RuntimeEnvironment.getApplication();
        // Dexter keeps the first application of the test run; App.onCreate sets it up afresh here.
        final java.lang.reflect.Field dexter = Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        // Clearing the static instance through reflection lets initialize run again for this
        // test's application.
        dexter.set(null, null);
        Dexter.initialize(app);
    }

    @After
    public void tearDown()
    {
        // Resets the SDK core so each test starts with it uninitialised, which the denial test
        // checks.
        JalterenCore.reset();
        server.stop();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The permission screen that Dexter started. */
    private DexterActivity dexter()
    {
        // getNextStartedActivity takes the next recorded start intent off the application, which
        // must be Dexter's permission screen.
        final Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), asked.getComponent().getClassName());
        // Creating the activity is enough for it to request permissions; answer() reads that
        // request back.
        final DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, asked).create().get();
        idle();
        return dexter;
    }

    /** Answers the system's permission request as the user would. */
    private void answer(DexterActivity dexter, int result)
    {
        final ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // The permissions are granted on the shadow before the callback runs, so later permission
        // checks agree with the answer.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // Every requested permission gets the same result.
        final int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    @Test
    public void grantingTheLocationPermissionsStartsTheSdkAndShowsTheMap()
    {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Until the permissions are answered, no map fragment has been added.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("map"));

        answer(dexter(), PackageManager.PERMISSION_GRANTED);

        // Granting both starts the SDK and adds the map fragment.
        assertTrue(JalterenCore.isInitialized());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("map"));
    }

    @Test
    public void trafficTilesOfTheMapAreFetchedAgainOnEachRefresh() throws Exception
    {
        // The SDK reaches its server only once the map is ready.
        DefaultEndpointConfig.setOverride(SdkServer.endpoints("http://127.0.0.1:1"));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        answer(dexter(), PackageManager.PERMISSION_GRANTED);
        Device.runUntil(app, Duration.ofMillis(100), () -> {
            final Fragment map = activity.mapController.mapFragment.getChildFragmentManager().findFragmentByTag(MarkerOverlayFragment.class.getName());
            return map != null && ((MarkerOverlayFragment) map).isMapReady();
        });
        // The map is ready but the SDK isn't, which confirms readiness waits on the server.
        assertFalse(JalterenCore.isReady());
        DefaultEndpointConfig.setOverride(server.endpoints());
        // With the real server in place, asking for a token makes the SDK authenticate and become
        // ready.
        JalterenCore.getAuthenticator().getAccessToken();
        Device.runUntil(app, Duration.ofMillis(100), JalterenCore::isReady);

        Device.runUntil(app, Duration.ofMillis(100), () -> !server.getTileRequests().isEmpty());
        // The first tile the server was asked for; the test then waits until that same tile has
        // been requested more than once.
        final String tile = server.getTileRequests().get(0);
        Device.runUntil(app, Duration.ofSeconds(30), () -> Collections.frequency(server.getTileRequests(), tile) > 1);
    }

    @Test
    public void deniedPermissionsAreExplainedAndThenOfferTheAppSettings()
    {
        for (String permission : LOCATION) {
            // With a rationale due for each permission, Dexter shows the explanation dialog before
            // asking.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        final DexterActivity dexter = dexter();

        // The rationale names the app; OK goes on with the request.
        final MaterialDialog rationale = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_rationale_title, activity.getString(R.string.app_name)),
                rationale.getTitleView().getText().toString());
        rationale.getActionButton(DialogAction.POSITIVE).performClick();

        // Denied for good: back in the app, it offers the app's settings.
        for (String permission : LOCATION) {
            // Turning the rationale off before the denial makes it look like a permanent refusal.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        }
        answer(dexter, PackageManager.PERMISSION_DENIED);
        // Pausing and resuming is how the activity sees the user come back, and that is when it
        // offers the settings.
        controller.pause().resume();
        final MaterialDialog settings = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_rationale_settings),
                settings.getActionButton(DialogAction.POSITIVE).getText().toString());
        settings.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button opens the app details settings, and the SDK stays uninitialised.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(JalterenCore.isInitialized());
    }

    @Test
    public void firstRunShowsTwoPagesOnceThenTheLocationSettingsAreChecked()
    {
        // Permissions are granted, so the first-run pages are the only thing between setup and the
        // location check.
        shadowOf(app).grantPermissions(LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final FrueFragment frue = (FrueFragment) activity.getSupportFragmentManager().findFragmentByTag(FrueFragment.class.getName());
        final ViewPager pager = frue.getView().findViewById(R.id.frue_pager);
        final TextView action = frue.getView().findViewById(R.id.frue_action);
        assertEquals(2, pager.getAdapter().getCount());
        assertNotNull(frue.getView().findViewById(R.id.frue_indicator));
        assertEquals(activity.getString(R.string.frue_skip), action.getText().toString());
        // While the pages are showing, the location settings check hasn't started.
        assertNull(activity.incidentsManager.pendingResult);

        pager.setCurrentItem(1);
        // On the last of the two pages, the action's label changes from skip to done.
        assertEquals(activity.getString(R.string.frue_done), action.getText().toString());
        action.performClick();
        idle();

        // Dismissed: stored, the location settings are checked, and the next start skips it.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("show_frue", true));
        assertNotNull(activity.incidentsManager.pendingResult);
        // Delivering RESULT_OK for request code 1 clears the pending location check.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        assertNull(activity.incidentsManager.pendingResult);
        // A second start reads the stored flag, skips the pages and begins the location check at
        // once.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(FrueFragment.class.getName()));
        assertNotNull(activity.incidentsManager.pendingResult);
    }

    @Test
    public void aCancelledPlayServicesResolutionStartsMainActivityAfresh()
    {
        shadowOf(app).grantPermissions(LOCATION);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A cancelled result for request code 1171 finishes the activity and starts MainActivity
        // again.
        activity.onActivityResult(1171, Activity.RESULT_CANCELED, null);

        assertTrue(activity.isFinishing());
        final Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart carries exactly the two flags for a new, cleared task and nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    @Test
    public void aRecreatedMainActivityKeepsTheMapCameraAndItsMarkers() throws Exception
    {
        shadowOf(app).grantPermissions(LOCATION);
        // A fix in central Seattle gives the map a place to centre on; the camera there is at zoom
        // 11.
        Device.setLocation(app, LocationManager.GPS_PROVIDER, 47.6097, -122.3331, 0, System.currentTimeMillis());
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final List<String> markers = settledMarkers(controller.get());
        final CameraPosition camera = controller.get().mapController.mapFragment.getCameraPosition();
        assertEquals(11f, camera.zoom, 0f);

        // recreate() builds a new activity from the saved state, and the map must come back with
        // the same markers and camera.
        controller.recreate();

        assertEquals(markers, settledMarkers(controller.get()));
        assertEquals(camera, controller.get().mapController.mapFragment.getCameraPosition());
    }

    /** The positions of the map's markers, once more than the location dot shows and they stay put for ten steps. */
    private List<String> settledMarkers(final MainActivity activity) throws Exception
    {
        // One sorted list of positions per poll, kept so each poll can be compared with the one
        // ten polls before it.
        final List<List<String>> seen = new ArrayList<>();
        Device.runUntil(app, Duration.ofMillis(200), () -> {
            final List<String> positions = new ArrayList<>();
            // Before the map fragment and its view exist, the poll records an empty list.
            if (activity.mapController.mapFragment != null && activity.mapController.mapFragment.getView() != null) {
                for (Marker marker : MapMarkers.markers(MapMarkers.surface(activity.mapController.mapFragment.getView()))) {
                    positions.add(String.valueOf(marker.getPosition()));
                }
            }
            // Sorting makes the comparison ignore the order in which markers are drawn.
            Collections.sort(positions);
            seen.add(positions);
            // The condition is first met on the 11th poll, when seen.get(0) is compared with
            // seen.get(10); it holds only if more than one marker is showing and none has moved
            // since then.
            return positions.size() > 1 && seen.size() > 10 && positions.equals(seen.get(seen.size() - 11));
        });
        return seen.get(seen.size() - 1);
    }
}
