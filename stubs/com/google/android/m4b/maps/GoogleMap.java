// Stand-in for the m4b maps SDK's GoogleMap (a renderer no registry serves): the map object over the stand-in
// view (model.MapSurface). Members the tree names only obfuscated keep those names: b() the UI settings,
// a(boolean)/b(boolean) two map switches (stored only), a(int, int, int, int) the padding, a(listener) the
// listener setters, a(MapStyleOptions) the style, a(CameraUpdate) move, b(CameraUpdate) and
// a(CameraUpdate, int, CancelableCallback) animate. Animations end at once: the camera is stored and the camera
// listener told during the call, the callback runs after the call returns (onCancel if another move comes first).
package com.google.android.m4b.maps;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.MapStyleOptions;
import com.google.android.m4b.maps.model.MapSurface;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.m4b.maps.model.TileOverlay;
import com.google.android.m4b.maps.model.TileOverlayOptions;

public final class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** A listener type the tree names only as e and never implements; stored only. */
    public interface e {
    }

    /** A listener type the tree names only as f and never implements; stored only. */
    public interface f {
    }

    /** The marker-click listener (obfuscated g): true when it handled the click. */
    public interface g {
        boolean onMarkerClick(Marker marker);
    }

    private final MapSurface surface;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private OnCameraChangeListener cameraChangeListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private e listenerE;
    private f listenerF;
    private g markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private boolean switchA;
    private boolean switchB;
    private final Rect padding = new Rect();
    private MapStyleOptions style;
    private CancelableCallback runningCallback;
    private Runnable runningFinish;

    GoogleMap(MapSurface surface) {
        this.surface = surface;
        surface.setListener(new MapSurface.Listener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                }
            }

            @Override
            public boolean onMarkerClick(Marker marker) {
                return markerClickListener != null && markerClickListener.onMarkerClick(marker);
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return surface.getCamera();
    }

    public UiSettings b() {
        return uiSettings;
    }

    public void a(boolean enabled) {
        switchA = enabled;
    }

    public void b(boolean enabled) {
        switchB = enabled;
    }

    public void a(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
    }

    public void a(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void a(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void a(e listener) {
        listenerE = listener;
    }

    public void a(f listener) {
        listenerF = listener;
    }

    public void a(g listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** True when the style could be read. */
    public boolean a(MapStyleOptions style) {
        this.style = style;
        return surface.setStyle(style);
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        return surface.addTileOverlay(options);
    }

    public Marker addMarker(MarkerOptions options) {
        return surface.addMarker(options);
    }

    public Projection getProjection() {
        return new Projection(surface.getVisibleRegion());
    }

    /** Moves the camera at once. */
    public void a(CameraUpdate update) {
        cancelRunning();
        surface.moveCamera(update.change.apply(surface));
    }

    /** Animates the camera. */
    public void b(CameraUpdate update) {
        a(update, 0, null);
    }

    /** Animates the camera over durationMs; the stand-in ends it at once and reports after the call returns. */
    public void a(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        cancelRunning();
        CameraPosition position = update.change.apply(surface);
        if (callback != null) {
            runningCallback = callback;
            runningFinish = new Runnable() {
                @Override
                public void run() {
                    runningCallback = null;
                    runningFinish = null;
                    callback.onFinish();
                }
            };
            mainHandler.post(runningFinish);
        }
        // After the callback is registered, so a move made by the camera listener cancels it.
        surface.moveCamera(position);
    }

    private void cancelRunning() {
        CancelableCallback callback = runningCallback;
        if (callback != null) {
            mainHandler.removeCallbacks(runningFinish);
            runningCallback = null;
            runningFinish = null;
            callback.onCancel();
        }
    }
}
