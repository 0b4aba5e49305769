package com.jalteren.trafficlights;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.MapSurface;
import com.google.android.m4b.maps.model.Marker;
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
    private static final String[] LAYERS = {"incidentsOverlay", "trafficCamerasOverlay", "parkingLotsOverlay",
            "onStreetParkingOverlay", "dangerousSlowdownsOverlay", "favoriteLocationsOverlay"};

    @Test
    public void start() throws Exception {
        SdkServer server = SdkServer.start(0);
        DefaultEndpointConfig.setOverride(server.endpoints());
        shadowOf(InstrumentationRegistry.getInstrumentation()).grantPermissions(Process.myPid(), Process.myUid(),
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        // The first use of the application makes Robolectric create App and call its onCreate.
        Application app = RuntimeEnvironment.getApplication();
        Device.setLocation(app, LocationManager.GPS_PROVIDER, LATITUDE, LONGITUDE, 0, System.currentTimeMillis());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Runs the main looper (and the services the app starts) until the map and its layers have loaded
        // and the markers have stayed put for two seconds of the device's clock.
        final int[] markers = {-1, 0};
        Device.runUntil(app, Duration.ofMillis(200), () -> {
            int count = loaded(activity) ? markerCount(activity) : -1;
            markers[1] = count >= 0 && count == markers[0] ? markers[1] + 1 : 0;
            markers[0] = count;
            return markers[1] >= 10;
        });

        System.out.println();
        System.out.println("== " + activity.getClass().getSimpleName() + " against " + server.getBaseUrl());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar title: " + (toolbar != null ? toolbar.getTitle() : activity.getTitle()));
        System.out.println("Visible texts:");
        printTexts(activity.getWindow().getDecorView());
        printMap(activity);
        writePng(activity.getWindow().getDecorView());
        server.stop();
    }

    /** The map is ready, its camera has moved off the default, and every shown layer holds its items. */
    private static boolean loaded(MainActivity activity) throws Exception {
        Fragment map = activity.getSupportFragmentManager().findFragmentByTag("map");
        Object markerOverlay = map == null ? null : field(map, "markerOverlayFragment");
        if (markerOverlay == null || !(Boolean) markerOverlay.getClass().getMethod("isMapReady").invoke(markerOverlay)) {
            return false;
        }
        for (String layer : LAYERS) {
            Object overlay = field(map, layer);
            if ((Boolean) field(overlay, "enabled") && field(overlay, "items") == null) {
                return false;
            }
        }
        return true;
    }

    private static int markerCount(MainActivity activity) throws Exception {
        Fragment map = activity.getSupportFragmentManager().findFragmentByTag("map");
        return ((List<?>) field(surface(((Fragment) field(map, "markerOverlayFragment")).getView()), "markers")).size();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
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
        Fragment map = activity.getSupportFragmentManager().findFragmentByTag("map");
        Fragment markerOverlay = (Fragment) field(map, "markerOverlayFragment");
        MapSurface surface = surface(markerOverlay.getView());
        CameraPosition camera = surface.getCamera();
        System.out.println(String.format(Locale.US, "Map: camera %s, zoom %.1f; %d tile overlay(s)", position(camera.target),
                camera.zoom, ((List<?>) field(surface, "tileOverlays")).size()));
        List<Marker> unnamed = new ArrayList<>((List<Marker>) field(surface, "markers"));
        for (String layer : LAYERS) {
            Object renderer = field(field(map, layer), "clusterRenderer");
            Map<Marker, ?> markers = renderer == null ? null : (Map<Marker, ?>) field(renderer, "markerToCluster");
            System.out.println("  " + layer.replace("Overlay", "") + ": " + (markers == null ? 0 : markers.size()) + " marker(s)");
            if (markers != null) {
                for (Map.Entry<Marker, ?> entry : markers.entrySet()) {
                    int items = ((Collection<?>) entry.getValue().getClass().getMethod("getItems").invoke(entry.getValue())).size();
                    System.out.println("    " + position(entry.getKey().getPosition()) + (items > 1 ? "  (" + items + " items)" : ""));
                    unnamed.remove(entry.getKey());
                }
            }
        }
        Object dot = field(field(markerOverlay, "currentLocationDot"), "marker");
        if (dot != null) {
            System.out.println("  location dot: " + position(((Marker) dot).getPosition()));
            unnamed.remove(dot);
        }
        for (Marker marker : unnamed) {
            System.out.println("  other marker: " + position(marker.getPosition()));
        }
    }

    /** A PNG of the window, where Robolectric draws (its native graphics: -Drobolectric.graphicsMode=NATIVE). */
    private static void writePng(View window) throws Exception {
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("No PNG: Robolectric draws only in its native graphics mode.");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window drawn to " + file.getAbsolutePath());
    }

    private static String position(LatLng point) {
        return point == null ? "none" : String.format(Locale.US, "%.5f, %.5f", point.latitude, point.longitude);
    }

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
        if (owner == null) {
            return null;
        }
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // Declared further up.
            }
        }
        throw new NoSuchFieldException(name);
    }
}
