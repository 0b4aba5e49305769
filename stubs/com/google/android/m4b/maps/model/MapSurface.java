// Part of the m4b maps stand-in (the renderer no registry serves), not an SDK class: the view the stand-in map
// draws in. It holds the camera, the markers and the tile overlays; places them with the web Mercator projection
// (256-unit tiles scaled by the screen density); asks tile providers for the tiles in view on a worker thread;
// draws tiles and marker icons; and hands a tap on a marker to the map.
package com.google.android.m4b.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MapSurface extends View {
    /** What the map wants to hear from its view. */
    public interface Listener {
        void onCameraChange(CameraPosition position);

        boolean onMarkerClick(Marker marker);
    }

    private static final ExecutorService TILE_LOADER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MapSurface tiles");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final float density;
    private final List<Marker> markers = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private CameraPosition camera = new CameraPosition.Builder().a();
    private Listener listener;

    public MapSurface(Context context) {
        super(context);
        this.density = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xDC));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public CameraPosition getCamera() {
        return camera;
    }

    /** Stores the camera, tells the listener, and asks for the tiles now in view. */
    public void moveCamera(CameraPosition position) {
        camera = position;
        if (listener != null) {
            listener.onCameraChange(position);
        }
        requestTiles();
        invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(this, options);
        tileOverlays.add(overlay);
        requestTiles();
        return overlay;
    }

    /** True when the style is a JSON array, as style files are. */
    public boolean setStyle(MapStyleOptions style) {
        // Only checks that the style parses as a JSON array and never keeps or applies it, so
        // tiles and background look the same whatever style is set, while the Maps SDK restyles
        // the base map with it.
        try {
            new JSONArray(style.getJson());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    void removeMarker(Marker marker) {
        markers.remove(marker);
        invalidate();
    }

    void raiseMarker(Marker marker) {
        if (markers.remove(marker)) {
            markers.add(marker);
            invalidate();
        }
    }

    void removeTileOverlay(TileOverlay overlay) {
        tileOverlays.remove(overlay);
        invalidate();
    }

    // ---- projection -------------------------------------------------------------------------

    private int viewportWidth() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return getWidth() > 0 ? getWidth() : metrics.widthPixels;
    }

    private int viewportHeight() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return getHeight() > 0 ? getHeight() : metrics.heightPixels;
    }

    private double worldSize(float zoom) {
        return 256 * density * Math.pow(2, zoom);
    }

    /** x and y in 0..1 across the world, y growing southwards. */
    private static double unitX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double unitY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double longitude(double unitX) {
        return Math.max(-180, Math.min(180, unitX * 360 - 180));
    }

    private static double latitude(double unitY) {
        double y = Math.max(0, Math.min(1, unitY));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    /** Screen position of a point under the current camera. */
    PointF toScreen(LatLng point) {
        double size = worldSize(camera.zoom);
        double dx = (unitX(point.longitude) - unitX(camera.target.longitude)) * size;
        double dy = (unitY(point.latitude) - unitY(camera.target.latitude)) * size;
        return new PointF((float) (viewportWidth() / 2.0 + dx), (float) (viewportHeight() / 2.0 + dy));
    }

    public VisibleRegion getVisibleRegion() {
        double size = worldSize(camera.zoom);
        double halfW = viewportWidth() / 2.0 / size;
        double halfH = viewportHeight() / 2.0 / size;
        double x = unitX(camera.target.longitude);
        double y = unitY(camera.target.latitude);
        LatLng southwest = new LatLng(latitude(y + halfH), longitude(x - halfW));
        LatLng northeast = new LatLng(latitude(y - halfH), longitude(x + halfW));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    /** The camera that shows the bounds whole, padding pixels inside each edge, north up and flat. */
    public CameraPosition cameraFor(LatLngBounds bounds, int padding) {
        double west = unitX(bounds.southwest.longitude);
        double east = unitX(bounds.northeast.longitude);
        if (east < west) {
            east += 1;
        }
        double north = unitY(bounds.northeast.latitude);
        double south = unitY(bounds.southwest.latitude);
        double width = Math.max(1, viewportWidth() - 2 * padding);
        double height = Math.max(1, viewportHeight() - 2 * padding);
        double scale = Math.min(width / Math.max(east - west, 1e-9), height / Math.max(south - north, 1e-9));
        float zoom = (float) Math.min(21, Math.log(scale / (256 * density)) / Math.log(2));
        double centerX = (west + east) / 2;
        if (centerX > 1) {
            centerX -= 1;
        }
        LatLng target = new LatLng(latitude((north + south) / 2), longitude(centerX));
        return new CameraPosition.Builder().a(target).a(zoom).a();
    }

    // ---- tiles ------------------------------------------------------------------------------

    private int tileZoom() {
        return (int) Math.max(0, Math.min(22, Math.floor(camera.zoom)));
    }

    /** Tile zoom, then first and last column and row in view (columns may run past the world's edge). */
    private int[] tilesInView() {
        int zoom = tileZoom();
        int count = 1 << zoom;
        double tileSize = worldSize(camera.zoom) / count;
        double left = unitX(camera.target.longitude) * worldSize(camera.zoom) - viewportWidth() / 2.0;
        double top = unitY(camera.target.latitude) * worldSize(camera.zoom) - viewportHeight() / 2.0;
        int x0 = (int) Math.floor(left / tileSize);
        int x1 = Math.min((int) Math.floor((left + viewportWidth() - 1) / tileSize), x0 + count - 1);
        int y0 = Math.max(0, (int) Math.floor(top / tileSize));
        int y1 = Math.min(count - 1, (int) Math.floor((top + viewportHeight() - 1) / tileSize));
        return new int[]{zoom, x0, x1, y0, y1};
    }

    /** Asks every shown overlay for the tiles in view that it has neither given nor been asked for. */
    void requestTiles() {
        int[] view = tilesInView();
        final int zoom = view[0];
        int count = 1 << zoom;
        for (final TileOverlay overlay : tileOverlays) {
            if (!overlay.visible || overlay.provider == null) {
                continue;
            }
            for (int row = view[3]; row <= view[4]; row++) {
                for (int column = view[1]; column <= view[2]; column++) {
                    final int x = ((column % count) + count) % count;
                    final int y = row;
                    final String key = zoom + "/" + x + "/" + y;
                    if (overlay.tiles.containsKey(key) || !overlay.pending.add(key)) {
                        continue;
                    }
                    final int generation = overlay.generation;
                    TILE_LOADER.execute(() -> {
                        Tile tile;
                        try {
                            tile = overlay.provider.getTile(x, y, zoom);
                        } catch (RuntimeException e) {
                            tile = null;
                        }
                        final Bitmap bitmap = tile == null || tile.data == null ? null
                                : BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
                        final boolean received = tile != null;
                        mainHandler.post(() -> {
                            if (overlay.generation != generation || overlay.removed) {
                                return;
                            }
                            overlay.pending.remove(key);
                            // A null tile is not available now: it is asked for again on the next move.
                            if (received) {
                                overlay.tiles.put(key, bitmap);
                                invalidate();
                            }
                        });
                    });
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        requestTiles();
    }

    // ---- drawing and touch ------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] view = tilesInView();
        int count = 1 << view[0];
        double tileSize = worldSize(camera.zoom) / count;
        double left = unitX(camera.target.longitude) * worldSize(camera.zoom) - viewportWidth() / 2.0;
        double top = unitY(camera.target.latitude) * worldSize(camera.zoom) - viewportHeight() / 2.0;
        List<TileOverlay> byZIndex = new ArrayList<>(tileOverlays);
        Collections.sort(byZIndex, (a, b) -> Float.compare(a.zIndex, b.zIndex));
        for (TileOverlay overlay : byZIndex) {
            if (!overlay.visible) {
                continue;
            }
            for (int row = view[3]; row <= view[4]; row++) {
                for (int column = view[1]; column <= view[2]; column++) {
                    int x = ((column % count) + count) % count;
                    Bitmap bitmap = overlay.tiles.get(view[0] + "/" + x + "/" + row);
                    if (bitmap != null) {
                        float sx = (float) (column * tileSize - left);
                        float sy = (float) (row * tileSize - top);
                        canvas.drawBitmap(bitmap, null, new RectF(sx, sy, sx + (float) tileSize, sy + (float) tileSize), null);
                    }
                }
            }
        }
        for (Marker marker : markers) {
            RectF bounds = iconBounds(marker);
            Bitmap bitmap = marker.bitmap(getResources());
            if (bounds != null && bitmap != null) {
                canvas.drawBitmap(bitmap, null, bounds, null);
            }
        }
    }

    private RectF iconBounds(Marker marker) {
        if (marker.getPosition() == null) {
            return null;
        }
        Bitmap bitmap = marker.bitmap(getResources());
        float width = bitmap != null && bitmap.getWidth() > 0 ? bitmap.getWidth() : 24 * density;
        float height = bitmap != null && bitmap.getHeight() > 0 ? bitmap.getHeight() : 24 * density;
        PointF at = toScreen(marker.getPosition());
        float x = at.x - marker.anchorU * width;
        float y = at.y - marker.anchorV * height;
        return new RectF(x, y, x + width, y + height);
    }

    /** A tap on a marker's icon goes to the map's marker-click listener; the topmost marker wins. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finished tap on a marker icon is handled, with no drag, fling or pinch, so the
        // camera changes only through moveCamera, while the Maps SDK map pans and zooms on these
        // gestures by default.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            for (int i = markers.size() - 1; i >= 0; i--) {
                Marker marker = markers.get(i);
                RectF bounds = iconBounds(marker);
                if (bounds != null && bounds.contains(event.getX(), event.getY())) {
                    if (listener != null) {
                        // The boolean the listener returns is ignored here, while in the Maps SDK
                        // a false return lets the map run its default behaviour of centring the
                        // camera on the marker and opening its info window.
                        listener.onMarkerClick(marker);
                    }
                    break;
                }
            }
        }
        return true;
    }
}
