package com.jalteren.sdk.ui.map.routes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Parcel;
import android.support.v4.util.Pools;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.Tile;
import com.google.android.m4b.maps.model.TileOverlay;
import com.google.android.m4b.maps.model.TileOverlayOptions;
import com.google.android.m4b.maps.model.TileProvider;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.config.RoutesConfig;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.ui.maps.R;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.ui.util.RouteColorUtils;
import com.jalteren.sdk.ui.util.ZoomToRoute;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A tile overlay that holds vector representation of specific routes. Route line is rendered as individual tiles and requested
 * as such from the map. This overlay also support speed bucket visualisation. User can pass all the routes, and also specify
 * which one is highlighted.
 */
public class RouteOverlay implements TileProvider {

    /**
     * Holds path information of a specific route.
     */
    private static final class RoutePath {
        /**
         * Projected path of the route.
         */
        Path path;

        /**
         * All the speed buckets of the current route.
         */
        ArrayList<PathBucket> buckets = new ArrayList<PathBucket>();

        protected RoutePath() {}
    }

    /**
     * Holds path information of a specific bucket.
     */
    private static final class PathBucket {
        /**
         * Projected path of the bucket.
         */
        Path path;

        /**
         * Speed bucket id for this portion of the route.
         */
        Integer speedBucketId;

        protected PathBucket() {}
    }

    /**
     * A placeholder empty bucket, used when the actual route doesn't return any buckets.
     */
    @SuppressLint("ParcelCreator")
    class EmptyBucket extends Route.Bucket {
        private final List<GeoPoint> points;

        /**
         * Create the placeholder from the original route.
         * 
         * @param route
         *            route to create the bucket from
         */
        EmptyBucket(Route route) {
            this.points = route.getPoints();
        }

        /** {@inheritDoc} */
        @Override
        public int getSpeedBucketID() {
            // 254 (0xFE) is the id the constructor uses for unknownColor. It reaches the default
            // branch in drawBuckets, so a selected route without buckets is filled in the unknown
            // color.
            return 254;
        }

        /** {@inheritDoc} */
        @Override
        public List<GeoPoint> getSpeedBucketPoints() {
            return this.points;
        }

        /** {@inheritDoc} */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Nop.
        }
    }

    /**
     * Guards paths and the draining of the bitmap pool. clear() takes it again from inside
     * displayRoutes, which Java's reentrant monitors allow.
     */
    private final Object lock = new Object();

    private final ArrayList<RoutePath> paths = new ArrayList<RoutePath>();

    /**
     * Rectangle containing all the currently rendered routes on the Google coordinate system.
     */
    private final RectF bounds = new RectF();

    /**
     * One Paint per tile-rendering thread, because drawPath changes its color, width and cap on
     * every call.
     */
    private final ThreadLocal<Paint> paintHolder;

    /**
     * Keeps up to 5 tile bitmaps for reuse. acquire returns null when the pool is empty, and
     * getTile then creates a new bitmap.
     */
    private final Pools.SynchronizedPool<Bitmap> bitmapPool;

    /**
     * Lowest zoom at which tiles will still be generated.
     */
    private final float minZoom;

    /**
     * Highest zoom at which tiles will still be generated.
     */
    private final float maxZoom;

    /**
     * Map reference used by this overlay.
     */
    private final GoogleMap map;

    /**
     * Projection used by this overlay.
     */
    private final SphericalMercatorProjection projection;

    /**
     * Dimensions of the resulting tiles in use by this overlay.
     */
    private int tileSize;

    /**
     * Cached copy of the preferred route line width.
     */
    private int lineWidth;

    /**
     * Line color used to outline route paths.
     */
    private int outlineColor;

    /**
     * Line color used to fill in route paths.
     */
    private final int goodColor;

    /**
     * Line color used to fill in route paths.
     */
    private final int fairColor;

    /**
     * Line color used to fill in route paths.
     */
    private final int slowColor;

    /**
     * Line color used to fill in route paths.
     */
    private final int stoppedColor;

    /**
     * Line color used to fill in route paths.
     */
    private final int unknownColor;

    /**
     * Color used as the main color of a secondary route.
     */
    private final int secondaryColor;

    /**
     * Color used as the outline color of a secondary route.
     */
    private final int secondaryDarkColor;

    /**
     * Device screen density.
     */
    private float density = 1;

    /**
     * Index in {@link #paths} of the route drawn on top of the others; the selected route is always stored first.
     */
    private int selectedIndex;

    /**
     * Map tile overlay used to render the current routes.
     */
    private TileOverlay tileOverlay;

    /**
     * Creates an overlay and immediately adds it to the provided map.
     * 
     * @param context
     *            current context
     * @param map
     *            map to add the overlay to
     */
    public RouteOverlay(Context context, GoogleMap map) {
        this.map = map;
        // The projected world is 256 units wide. getTile sizes tiles and drawPaths scales from
        // this same unit.
        this.projection = new SphericalMercatorProjection(256);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Rounded up to a whole number: a scaledDensity of 2.625 gives 3, so tiles are 768 px
        // wide.
        this.density = (int) Math.ceil(dm.scaledDensity);

        Resources res = context.getResources();
        this.lineWidth = res.getDimensionPixelSize(R.dimen.route_line_width);

        this.tileSize = (int) (256 * this.density);
        this.paintHolder = new ThreadLocal<Paint>();
        this.bitmapPool = new Pools.SynchronizedPool<Bitmap>(5);

        RoutesConfig config = JalterenCore.getRouteManager().getConfiguration();
        this.minZoom = config.getDisplayMinZoomLevel();
        this.maxZoom = config.getDisplayMaxZoomLevel();

        this.outlineColor = CompatUtils.getColor(context, R.color.route_outline_color);
        this.goodColor = RouteColorUtils.getQualityColor(context, 0).colorNormal;
        this.fairColor = RouteColorUtils.getQualityColor(context, 1).colorNormal;
        this.slowColor = RouteColorUtils.getQualityColor(context, 2).colorNormal;
        this.stoppedColor = RouteColorUtils.getQualityColor(context, 3).colorNormal;
        this.unknownColor = RouteColorUtils.getQualityColor(context, 0xFE).colorNormal;
        this.secondaryColor = RouteColorUtils.getSecondaryRouteColor(context).colorNormal;
        this.secondaryDarkColor = RouteColorUtils.getSecondaryRouteColor(context).colorDark;

        addTileOverlay(map);
    }

    /**
     * Clears all the allocations previously used by this overlay. Call this function when you are about to destroy the owner
     * map object and you don't need this overlay anymore.
     */
    public final void releaseAllocations() {
        synchronized (this.lock) {
            this.paths.clear();
            Bitmap bmp;
            while ((bmp = this.bitmapPool.acquire()) != null) {
                bmp.recycle();
            }
        }
        // ThreadLocal.remove drops only the calling thread's Paint; other threads that drew tiles
        // keep theirs.
        this.paintHolder.remove();
        clear();
    }

    /** Creates a tile overlay and adds it to the map. */
    private void addTileOverlay(GoogleMap map) {
        final TileOverlayOptions options = new TileOverlayOptions();
        options.tileProvider(this);
        options.a(1.0F);
        this.tileOverlay = map.addTileOverlay(options);
    }

    /**
     * Display a list of routes. All previously displayed routes will be removed. The route at
     * selectedIndex is highlighted and drawn with its speed bucket colors.
     * 
     * @param routes
     *            list of routes to display on the map
     * @param selectedIndex
     *            route index to highlight
     */
    public void displayRoutes(List<? extends Route> routes, int selectedIndex) {
        if (routes == null || routes.size() <= 0) {
            return;
        }
        synchronized (this.lock) {
            clear();
            this.bounds.setEmpty();
            for (int routeIndex = 0; routeIndex < routes.size(); routeIndex++) {
                Route route = routes.get(routeIndex);

                RoutePath info = new RoutePath();
                // Only the full route path grows bounds. Bucket paths pass null because they lie
                // along the route.
                info.path = buildPath(GeoUtils.pointsToLatLng(route.getPoints()), this.bounds);

                List<Route.Bucket> buckets = route.getSpeedBuckets();
                // Create an empty placeholder for the required bucket.
                if (buckets == null || buckets.isEmpty()) {
                    buckets = Collections.<Route.Bucket>singletonList(new EmptyBucket(route));
                }
                for (Route.Bucket routeBucket : buckets) {
                    PathBucket bucket = new PathBucket();
                    bucket.path = buildPath(GeoUtils.pointsToLatLng(routeBucket.getSpeedBucketPoints()), null);

                    // Only the selected route's buckets get an id. The others stay null, which
                    // drawBuckets draws in secondaryColor.
                    if (routeIndex == selectedIndex) {
                        bucket.speedBucketId = routeBucket.getSpeedBucketID();
                    }
                    info.buckets.add(bucket);
                }
                if (routeIndex == selectedIndex) {
                    // The selected route goes to index 0, and the other routes keep their order
                    // after it.
                    this.paths.add(0, info);
                } else {
                    this.paths.add(info);
                }
            }

            // Pad the bounds by 5% of their size on each side.
            double xPadding = (this.bounds.right - this.bounds.left) * 0.05;
            double yPadding = (this.bounds.bottom - this.bounds.top) * 0.05;
            // For example, a route 200 units wide gains 10 units on each side, 220 in total.
            this.bounds.left -= xPadding;
            this.bounds.right += xPadding;
            this.bounds.top -= yPadding;
            this.bounds.bottom += yPadding;

            // Remove the current tile overlay and add a new one.
            if (this.tileOverlay != null) {
                this.tileOverlay.a();
                this.tileOverlay = null;
            }
            addTileOverlay(this.map);
        }
    }

    /**
     * Animates the map to the specific route.
     * 
     * @param points
     *            route points.
     */
    public void zoomMapToRoute(List<GeoPoint> points) {
        zoomMapToBounds(ZoomToRoute.getBoundsForRoute(points, true), true);
    }

    /**
     * Zoom the map to a specific bounding box.
     * 
     * @param bounds
     *            bounding box coordinates
     * @param animated
     *            if the map progression should be animated
     */
    public void zoomMapToBounds(final LatLngBounds bounds, boolean animated) {
        if (bounds == null) {
            return;
        }
        // Move the camera to the bounds with a padding of 50.
        if (animated) {
            this.map.b(com.google.android.m4b.maps.CameraUpdateFactory.newLatLngBounds(bounds, 50));
        } else {
            this.map.a(com.google.android.m4b.maps.CameraUpdateFactory.newLatLngBounds(bounds, 50));
        }
    }

    /**
     * Clears the map from all the previously displayed routes.
     */
    public void clear() {
        synchronized (this.lock) {
            this.paths.clear();
        }
        if (this.tileOverlay != null) {
            this.tileOverlay.a();
            this.tileOverlay = null;
        }
    }

    private Path buildPath(final List<LatLng> points, final RectF bounds) {
        Path path = new Path();

        for (int i = 0; i < points.size(); i++) {
            Point point = this.projection.toPoint(points.get(i));

            if (bounds != null) {
                // setEmpty leaves all four edges at 0, so the first projected point seeds the
                // rectangle instead of being unioned with the origin.
                if (bounds.left == 0 && bounds.top == 0 && bounds.right == 0 && bounds.bottom == 0) {
                    bounds.left = (float) point.x;
                    bounds.top = (float) point.y;
                    bounds.right = (float) point.x;
                    bounds.bottom = (float) point.y;
                } else {
                    bounds.union((float) point.x, (float) point.y);
                }
            }
            if (i == 0) {
                path.moveTo((float) point.x, (float) point.y);
            } else {
                path.lineTo((float) point.x, (float) point.y);
            }
        }
        return path;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Tile getTile(int x, int y, int zoom) {
        final ArrayList<RoutePath> snapshot;
        final RectF routeBounds;
        synchronized (this.lock) {
            if (this.paths.isEmpty()) {
                return TileProvider.NO_TILE;
            }
            snapshot = new ArrayList<RoutePath>(this.paths);
            routeBounds = new RectF(this.bounds);
        }

        // Tile edge in projected units. At zoom 2 this is 64, so tile (1, 3) spans x 64 to 128 and
        // y 192 to 256.
        final float size = (float) (256 / Math.pow(2, zoom));
        final float left = x * size;
        final float top = y * size;

        final RectF tileRect = new RectF(left, top, left + size, top + size);

        // Outside the configured zoom range, or for a tile that misses the padded route bounds,
        // nothing is drawn.
        if (zoom > this.maxZoom || zoom < this.minZoom) {
            return null;
        }
        if (!RectF.intersects(routeBounds, tileRect)) {
            return null;
        }
        Bitmap bitmap = this.bitmapPool.acquire();
        // A pooled bitmap may have been recycled by releaseAllocations, and a recycled bitmap
        // cannot be drawn into.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(this.tileSize, this.tileSize, Bitmap.Config.ARGB_8888);
        }
        drawPaths(new Canvas(bitmap), snapshot, x, y, zoom);

        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        final Tile result = new Tile(this.tileSize, this.tileSize, stream.toByteArray());
        // The bitmap goes back to the pool only after compress has copied its pixels into the byte
        // array.
        this.bitmapPool.release(bitmap);

        return result;
    }

    /** Draw a list of paths of the tile. */

    private void drawPaths(Canvas canvas, ArrayList<RoutePath> paths, int x, int y, int zoom) {
        if (paths == null || paths.isEmpty()) {
            return;
        }

        canvas.save();
        // Wipes whatever a reused pooled bitmap still holds. CLEAR writes transparent pixels
        // whatever the color argument is.
        canvas.drawColor(0x00, PorterDuff.Mode.CLEAR);

        Matrix matrix = new Matrix();
        // Maps world units to tile pixels. At zoom 2 with density 3 the scale is 12, and
        // translating by -x * tileSize (-768 for x = 1) puts the tile's corner at the canvas
        // origin.
        final float scale = (float) Math.pow(2, zoom) * this.density;
        matrix.setScale(scale, scale);
        matrix.postTranslate(-x * this.tileSize, -y * this.tileSize);
        canvas.setMatrix(matrix);

        for (int i = 0; i < paths.size(); i++) {
            if (i != this.selectedIndex) {
                drawPath(canvas, paths.get(i), scale, false);
            }
        }
        // The selected route is drawn last so it sits on top of the others.
        drawPath(canvas, paths.get(this.selectedIndex), scale, true);
        canvas.restore();
    }

    /** Render a specific path to the tile. */

    private void drawPath(Canvas canvas, RoutePath routePath, float scale, boolean primary) {
        if (canvas == null || routePath == null) {
            return;
        }

        Paint paint = this.paintHolder.get();
        // Created lazily, once per thread, with the fixed style settings. Color, width and cap are
        // set on every draw.
        if (paint == null) {
            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setDither(true);
            paint.setColor(this.outlineColor);

            this.paintHolder.set(paint);
        }
        Path path = routePath.path;

        // Draw the route path.
        int strokeColor = primary ? this.outlineColor : this.secondaryDarkColor;

        // The canvas matrix scales stroke widths too. Dividing by scale keeps the line lineWidth
        // pixels wide on the tile at every zoom.
        paint.setStrokeWidth(this.lineWidth / scale);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(strokeColor);

        canvas.drawPath(path, paint);

        // The fill is narrower than the outline so the outline shows as a border. A lineWidth of
        // 16 gives a 10 px fill on the selected route and about 13.9 px on the others.
        drawBuckets(canvas, paint, this.lineWidth / scale / (primary ? 1.6f : 1.15f), routePath.buckets);
    }

    /**
     * Renders the provided buckets using the provided paint.
     * 
     * @param paint
     *            paint to use when rendering the buckets line
     */
    private void drawBuckets(Canvas canvas, Paint paint, float lineWidth, List<PathBucket> paths) {
        // Square caps extend each bucket's ends by half the stroke width, so neighbouring buckets
        // overlap where they meet instead of leaving gaps.
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(lineWidth);
        for (PathBucket pathBucket : paths) {

            Integer bucketId = pathBucket.speedBucketId;
            // Null marks a bucket of a route that is not selected.
            if (bucketId == null) {
                paint.setColor(this.secondaryColor);
            } else {
                switch (bucketId) {
                    case 0:
                        paint.setColor(this.goodColor);
                        break;
                    case 1:
                        paint.setColor(this.fairColor);
                        break;
                    case 2:
                        paint.setColor(this.slowColor);
                        break;
                    case 3:
                        paint.setColor(this.stoppedColor);
                        break;
                    default:
                        paint.setColor(this.unknownColor);
                        break;
                }
            }
            canvas.drawPath(pathBucket.path, paint);
        }
    }
}
