/*
 * Runs the app's main screen under Robolectric against a local SDK server and prints what it shows
 * twice: once after startup, and once after the dialogs are closed and the map is zoomed in.
 * Between these steps, settle drives the looper until the map, its tiles and each visible layer
 * have loaded and the marker count holds steady. Most of the state it reports is private to the
 * app's classes, so field and reflective method calls reach into the map fragment, its overlays,
 * their renderers and the map surface. Each screen is also written as a PNG when Robolectric's
 * native graphics mode is active.
 */
package com.jalteren.trafficlights;

import android.Manifest;
import android.app.Application;
import android.app.UiAutomation;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.MapSurface;
import com.google.android.m4b.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.jalteren.sdk.Device;
import com.jalteren.sdk.server.SdkServer;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.trafficlights.ui.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.config.ConfigurationRegistry;

/**
 * Starts the app under Robolectric, its host here, against the local SDK server, and prints what the
 * screen shows. Not a test: surefire runs it only when it is named (README: Run the app).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = App.class, qualifiers = "w411dp-h731dp-xxhdpi")
public class StartApp {
    /** The device's location: downtown Seattle, where the server's data lies. */
    private static final double LATITUDE = 47.6097;
    private static final double LONGITUDE = -122.3331;
    private static final float ZOOMED_IN = 14;
    /**
     * Names of overlay fields on the fragment tagged "map"; printMap labels each one by dropping
     * "Overlay", so incidentsOverlay prints as incidents.
     */
    private static final String[] LAYERS = {"incidentsOverlay", "trafficCamerasOverlay", "parkingLotsOverlay",
            "onStreetParkingOverlay", "dangerousSlowdownsOverlay", "favoriteLocationsOverlay"};

    @Test
    public void start() throws Exception {
        SdkServer server = SdkServer.start(0);
        // Set before the application is first used below, so that App starts against the local
        // server.
        DefaultEndpointConfig.setOverride(server.endpoints());
        UiAutomation automation = InstrumentationRegistry.getInstrumentation().getUiAutomation();
        // Granted before the application is first touched, so App.onCreate finds both permissions
        // already held.
        automation.grantRuntimePermission(R.class.getPackage().getName(), Manifest.permission.ACCESS_FINE_LOCATION);
        automation.grantRuntimePermission(R.class.getPackage().getName(), Manifest.permission.ACCESS_COARSE_LOCATION);

        // The first use of the application makes Robolectric create App and call its onCreate.
        Application app = RuntimeEnvironment.getApplication();
        // The fix is set before MainActivity is built, so it is in place when the activity starts.
        Device.setLocation(app, LocationManager.GPS_PROVIDER, LATITUDE, LONGITUDE, 0, System.currentTimeMillis());
        // setup() drives the activity through create, start, resume and visible before it is
        // returned.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Waits for the map and its layers before the first printout and PNG.
        settle(app, activity);
        System.out.println();
        System.out.println("== " + activity.getClass().getSimpleName() + " against " + server.getBaseUrl());
        printScreen(activity);
        writePng(activity, "target/screen-start.png");

        // The user closes the dialogs with Back and zooms in, for cameras and parking show from closer in:
        // the renderer moves the camera as a pinch would.
        for (DialogFragment dialog : dialogs(activity)) {
            // Back on each showing dialog stands in for the user; the list is collected once
            // before the loop.
            dialog.getDialog().onBackPressed();
        }
        // The GoogleMap is read from a private field of the marker overlay fragment.
        GoogleMap map = (GoogleMap) field(markerOverlay(activity), "map");
        map.a(CameraUpdateFactory.a(map.getCameraPosition().target, ZOOMED_IN));
        // Settles again, so that layers shown at the new zoom can load before the second printout.
        settle(app, activity);
        System.out.println();
        System.out.println("== Zoomed in to " + ZOOMED_IN);
        printScreen(activity);
        writePng(activity, "target/screen-zoomed.png");
        server.stop();
    }

    /**
     * Prints the toolbar title, or "(none)" when there is no toolbar or no title, then the texts
     * of the main window, then each open dialog's texts, then the map summary.
     */
    private static void printScreen(MainActivity activity) throws Exception {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar title: " + (toolbar == null || toolbar.getTitle() == null ? "(none)" : toolbar.getTitle()));
        System.out.println("Texts on screen:");
        printTexts(activity.getWindow().getDecorView());
        for (DialogFragment dialog : dialogs(activity)) {
            System.out.println("  Over it, " + dialog.getClass().getSimpleName() + ":");
            printTexts(dialog.getDialog().getWindow().getDecorView());
        }
        printMap(activity);
    }

    /** The dialogs showing over the activity, each in its own window. */
    private static List<DialogFragment> dialogs(MainActivity activity) {
        // Keeps only dialog fragments whose dialog exists and is showing, in the fragment
        // manager's order, so a dialog fragment that was never shown or was already dismissed is
        // skipped.
        List<DialogFragment> dialogs = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                dialogs.add((DialogFragment) fragment);
            }
        }
        return dialogs;
    }

    /**
     * Runs the main looper (and the services the app starts) until the map and its layers have loaded and
     * the markers have stayed put for two seconds of the device's clock.
     */
    private static void settle(Application app, MainActivity activity) throws Exception {
        // markers[0] is the marker count at the last poll, or -1 when the map was not loaded;
        // markers[1] counts consecutive polls that saw that same count.
        final int[] markers = {-1, 0};
        try {
            // For example, with counts 5, 5, …, 5, the first poll stores 5 with a run of 0 and
            // each later poll adds 1. The eleventh poll reaches 10 and ends the wait after 10 ×
            // 200 ms = 2 s. A poll that sees another count, or an unloaded map, resets the run to
            // 0.
            Device.runUntil(app, Duration.ofMillis(200), () -> {
                int count = loaded(activity) ? markers(activity).size() : -1;
                markers[1] = count >= 0 && count == markers[0] ? markers[1] + 1 : 0;
                markers[0] = count;
                return markers[1] >= 10;
            });
        } catch (AssertionError notSettled) {
            // The AssertionError is reported and swallowed, so the screen is still printed as it
            // stands.
            System.out.println("The map had not loaded after 500 turns of the main looper; this is what shows.");
        }
    }

    /** The map is ready, its tiles have come, and every layer shown at the camera's zoom holds its items. */
    private static boolean loaded(MainActivity activity) throws Exception {
        Fragment markerOverlay = markerOverlay(activity);
        // Nothing counts as loaded until the marker overlay exists and its isMapReady returns
        // true.
        if (markerOverlay == null || !(Boolean) markerOverlay.getClass().getMethod("isMapReady").invoke(markerOverlay)) {
            return false;
        }
        for (Object tiles : (List<?>) field(surface(markerOverlay.getView()), "tileOverlays")) {
            // Any tile overlay with pending entries means the map is not loaded yet.
            if (!((Collection<?>) field(tiles, "pending")).isEmpty()) {
                return false;
            }
        }
        for (String layer : LAYERS) {
            Object overlay = field(activity.getSupportFragmentManager().findFragmentByTag("map"), layer);
            // A layer hidden at the current zoom may stay empty, but a shown one must have
            // non-null items.
            if (shown(overlay, surface(markerOverlay.getView()).getCamera().zoom) && field(overlay, "items") == null) {
                return false;
            }
        }
        return true;
    }

    private static boolean shown(Object overlay, float zoom) throws Exception {
        // A disabled overlay is never shown. An enabled one is shown when it shows on all zoom
        // levels or when its isOverlayVisibleAtZoomLevel accepts the zoom.
        return (Boolean) field(overlay, "enabled") && ((Boolean) field(overlay, "shownOnAllZoomLevels")
                || (Boolean) overlay.getClass().getMethod("isOverlayVisibleAtZoomLevel", float.class).invoke(overlay, zoom));
    }

    private static Fragment markerOverlay(MainActivity activity) throws Exception {
        Fragment map = activity.getSupportFragmentManager().findFragmentByTag("map");
        // Null while no fragment is tagged "map", which makes loaded return false.
        return map == null ? null : (Fragment) field(map, "markerOverlayFragment");
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(MainActivity activity) throws Exception {
        // Every marker the map surface holds, read from its private list.
        return (List<Marker>) field(surface(markerOverlay(activity).getView()), "markers");
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews too, so their labels print; empty texts are skipped. Children are
        // visited depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void printMap(MainActivity activity) throws Exception {
        Fragment markerOverlay = markerOverlay(activity);
        MapSurface surface = surface(markerOverlay.getView());
        CameraPosition camera = surface.getCamera();
        System.out.println(String.format(Locale.US, "Map: camera %s, zoom %.1f; %d tile overlay(s)", position(camera.target),
                camera.zoom, ((List<?>) field(surface, "tileOverlays")).size()));
        // Starts with every marker on the surface. Those claimed by a layer's renderer or by the
        // location dot are removed, and the rest print as other markers.
        List<Marker> unnamed = new ArrayList<>(markers(activity));
        for (String layer : LAYERS) {
            Object overlay = field(activity.getSupportFragmentManager().findFragmentByTag("map"), layer);
            Object renderer = field(overlay, "clusterRenderer");
            // A layer without a renderer prints 0 markers.
            Map<Marker, Cluster<?>> markers = renderer == null ? null : (Map<Marker, Cluster<?>>) field(renderer, "markerToCluster");
            System.out.println("  " + layer.replace("Overlay", "") + ": " + (markers == null ? 0 : markers.size()) + " marker(s)"
                    + (shown(overlay, camera.zoom) ? "" : ", not shown at this zoom"));
            if (markers != null) {
                for (Map.Entry<Marker, Cluster<?>> entry : markers.entrySet()) {
                    int items = entry.getValue().getItems().size();
                    // A marker can stand for a cluster; when it holds more than one item, the
                    // count is printed after its position.
                    System.out.println("    " + position(entry.getKey().getPosition()) + (items > 1 ? "  (" + items + " items)" : ""));
                    unnamed.remove(entry.getKey());
                }
            }
        }
        // field returns null for a null owner, so an absent currentLocationDot makes dot null
        // instead of throwing.
        Object dot = field(field(markerOverlay, "currentLocationDot"), "marker");
        if (dot != null) {
            System.out.println("  location dot: " + position(((Marker) dot).getPosition()));
            unnamed.remove(dot);
        }
        for (Marker marker : unnamed) {
            System.out.println("  other marker: " + position(marker.getPosition()));
        }
    }

    /** A PNG of the screen: the activity's window and, dimmed and centred over it, its dialogs. */
    private static void writePng(MainActivity activity, String path) throws Exception {
        // Drawing needs the native graphics mode; in any other mode, the method only says so and
        // returns.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("No PNG: Robolectric draws only in its native graphics mode.");
            return;
        }
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        for (DialogFragment dialog : dialogs(activity)) {
            View view = dialog.getDialog().getWindow().getDecorView();
            // Each dialog first dims everything drawn so far with black at alpha 0x99, about 60 %,
            // so a second dialog darkens the first one as well.
            canvas.drawColor(0x99000000);
            canvas.save();
            // Centres the dialog: for example, a 1000-px-wide dialog over a 1233-px-wide window is
            // shifted 116.5 px right. save and restore keep this shift from applying to the next
            // dialog.
            canvas.translate((window.getWidth() - view.getWidth()) / 2f, (window.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to " + file.getAbsolutePath());
    }

    private static String position(LatLng point) {
        // Locale.US keeps the decimal separator a dot; a null point prints as none.
        return point == null ? "none" : String.format(Locale.US, "%.5f, %.5f", point.latitude, point.longitude);
    }

    /**
     * A depth-first search that returns the first MapSurface in child order, or null when the tree
     * has none.
     */
    private static MapSurface surface(View view) {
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

    /** A field of the object's class or a superclass, whatever its access (the app keeps them to itself). */
    private static Object field(Object owner, String name) throws Exception {
        // A null owner gives null, so lookups can be chained through absent objects.
        if (owner == null) {
            return null;
        }
        // Walks from the runtime class upward, so a field declared in a subclass hides one of the
        // same name further up.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                // setAccessible lets private and other non-public fields be read.
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // Declared further up.
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }
}
