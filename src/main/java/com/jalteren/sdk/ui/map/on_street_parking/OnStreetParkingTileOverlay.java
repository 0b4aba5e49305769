/*
 * Turns on-street parking blocks into vector paths in the 0..256 world coordinates of a spherical
 * Mercator projection, and draws them on demand as PNG map tiles. displayParking rebuilds the
 * shared path list and its bounding box under a lock, then attaches this provider to the map if no
 * overlay exists yet. getTile may run on other threads, so it copies the list and bounds under the
 * same lock and rejects tiles outside the zoom range or the bounds. It then strokes the available
 * side segments into a pooled bitmap and tints them with one color. Call release when done to free
 * the pool and remove the overlay.
 */
package com.jalteren.sdk.ui.map.on_street_parking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Tile;
import com.google.android.m4b.maps.model.TileOverlay;
import com.google.android.m4b.maps.model.TileOverlayOptions;
import com.google.android.m4b.maps.model.TileProvider;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.config.ParkingConfig;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.ui.maps.R;
import com.jalteren.sdk.ui.util.BitmapPool;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.GeoUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OnStreetParkingTileOverlay implements TileProvider {
    private final GoogleMap map;
    /**
     * With a world size of 256, the whole map spans 0..256 on each axis, so at zoom z one tile
     * covers 256 / 2^z units.
     */
    private final SphericalMercatorProjection projection;

    private final float density;
    /**
     * Holds pixels; drawParkingPath divides it by the draw scale so lines keep this on-screen
     * width at every zoom.
     */
    private final float segmentLineWidth;
    /**
     * For example, density 2.0 gives 512 px tiles and density 1.5 gives 384.
     */
    private final int tileSizePx;
    /**
     * Each tile thread gets its own Paint, so concurrent getTile calls never change a shared
     * Paint.
     */
    private final ThreadLocal<Paint> paintCache;

    /**
     * Guarded by lock; getTile reads only a copy.
     */
    private final ArrayList<ParkingPath> paths = new ArrayList<ParkingPath>();
    /**
     * Union of every projected point of the kept blocks, used by getTile to skip empty tiles;
     * guarded by lock.
     */
    private final RectF bounds = new RectF();
    private final BitmapPool bitmapPool;

    private final int minZoomLevel;
    private final int maxZoomLevel;

    private TileOverlay tileOverlay;
    private final Object lock = new Object();

    private final int availableColor;

    public OnStreetParkingTileOverlay(Context context, GoogleMap map) {
        this.map = map;
        this.projection = new SphericalMercatorProjection(256);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        this.density = metrics.density;
        this.segmentLineWidth = context.getResources().getDimensionPixelSize(R.dimen.on_street_parking_segment_line_width);
        this.tileSizePx = (int) Math.ceil(256f * density);
        this.paintCache = new ThreadLocal<Paint>();
        // Up to five tile-sized bitmaps are reused across getTile calls instead of allocating one
        // per tile.
        this.bitmapPool = new BitmapPool(5, this.tileSizePx, this.tileSizePx);

        final ParkingConfig parkingConfig = JalterenCore.getParkingManager().getConfiguration();

        this.minZoomLevel = parkingConfig.getOnStreetSegmentMinZoomLevel();
        this.maxZoomLevel = parkingConfig.getOnStreetSegmentMaxZoomLevel();
        this.availableColor = CompatUtils.getColor(context, R.color.on_street_parking_available);
    }

    public void displayParking(List<ParkingBlock> parking) {
        if (parking.isEmpty()) {
            synchronized (lock) {
                paths.clear();
            }

            if (this.tileOverlay != null) {
                this.tileOverlay.b();
            }
        } else {
            synchronized (lock) {
                // Clear old paths
                paths.clear();
                // Resetting to all zeros makes expandBounds treat the next point as the first.
                bounds.setEmpty();

                for (int j = 0; j < parking.size(); j++) {
                    ParkingBlock parkingBlock = parking.get(j);

                    // Blocks without any allowed section in buckets 2 to 4 get no path at all.
                    if (OnStreetParkingUtils.hasAvailableParking(parkingBlock)) {
                        ParkingPath pp = new ParkingPath();
                        pp.path.incReserve(parkingBlock.getGeometryPoints().size());

                        LatLng start = GeoUtils.geoPointToLatLng(parkingBlock.getFromPoint());
                        Point startPoint = projection.toPoint(start);
                        pp.path.moveTo((float) startPoint.x, (float) startPoint.y);
                        expandBounds(startPoint);

                        List<GeoPoint> geometryPoints = parkingBlock.getGeometryPoints();

                        // The first and last geometry points are skipped because the path starts
                        // at the from point and ends at the to point; with 5 points, indices 1, 2
                        // and 3 are added.
                        if (geometryPoints.size() > 2) {
                            for (int i = 1, m = geometryPoints.size() - 1; i < m; i++) {
                                LatLng latLng = GeoUtils.geoPointToLatLng(geometryPoints.get(i));
                                Point point = projection.toPoint(latLng);
                                expandBounds(point);
                                pp.path.lineTo((float) point.x, (float) point.y);
                            }
                        }

                        LatLng end = GeoUtils.geoPointToLatLng(parkingBlock.getToPoint());
                        Point endPoint = projection.toPoint(end);
                        pp.path.lineTo((float) endPoint.x, (float) endPoint.y);
                        expandBounds(endPoint);

                        double[] deltas = com.jalteren.sdk.utils.GeoUtils.getMetersPerDegree(parkingBlock.getFromPoint());
                        // The normal is taken from the straight from-to chord, not from each bend,
                        // so the left and right copies are shifted by one fixed vector along the
                        // whole polyline.
                        Point delta = new Point(startPoint.x - endPoint.x, startPoint.y - endPoint.y);
                        Point normal = new Point(-delta.y, delta.x);
                        double vectorLen = Math.sqrt(normal.x * normal.x + normal.y * normal.y);

                        // The unit normal is scaled by 4 divided by the values getMetersPerDegree
                        // returns for the from point, giving the sideways offset in projection
                        // units.
                        float dx = (float) ((normal.x / vectorLen) * 4 / deltas[1]);
                        float dy = (float) ((normal.y / vectorLen) * 4 / deltas[0]);

                        // Each side gets one segment, made on the first section for that side as a
                        // shifted copy of the block path; later sections of that side only update
                        // its flag.
                        for (ParkingBlock.ParkingSection parkingSection : parkingBlock.getParkingSections()) {
                            final int availability = OnStreetParkingUtils.getAvailabilityBucket(parkingSection);

                            // Bucket -1 (zone not allowed or no statistics) adds nothing; buckets
                            // 0 and 1 still create the segment but leave it unavailable, so it is
                            // not drawn.
                            if (availability >= 0) {
                                final ParkingSegment ps;

                                switch (parkingSection.getSide()) {
                                    case LEFT:
                                        if (pp.leftSegment == null) {
                                            pp.leftSegment = new ParkingSegment();
                                            pp.leftSegment.path.set(pp.path);
                                            pp.leftSegment.path.offset(-dx, -dy);
                                        }

                                        ps = pp.leftSegment;
                                        break;
                                    case RIGHT:
                                        if (pp.rightSegment == null) {
                                            pp.rightSegment = new ParkingSegment();
                                            pp.rightSegment.path.set(pp.path);
                                            pp.rightSegment.path.offset(dx, dy);
                                        }

                                        ps = pp.rightSegment;
                                        break;
                                    default:
                                        if (pp.centerSegment == null) {
                                            pp.centerSegment = new ParkingSegment();
                                            pp.centerSegment.path.set(pp.path);
                                        }

                                        ps = pp.centerSegment;
                                        break;
                                }

                                // OR-ing means one available section on a side is enough to draw
                                // that whole side.
                                ps.available |= OnStreetParkingUtils.hasAvailableParking(parkingSection);
                            }
                        }

                        this.paths.add(pp);
                    }
                }

                // Update or create tile overlay
                if (this.tileOverlay != null) {
                    this.tileOverlay.b();
                } else {
                    final GoogleMap m = this.map;
                    clearOverlay();

                    final TileOverlayOptions overlayOptions = new TileOverlayOptions();
                    // The map asks this object for tiles through getTile.
                    overlayOptions.tileProvider(this);
                    overlayOptions.a(2.0F);
                    this.tileOverlay = m.addTileOverlay(overlayOptions);
                }
            }
        }
    }

    /**
     * Clean up function. Must always be called to prevent resource leaks.
     */
    public void release() {
        // Recycling the pool under the lock keeps it from happening in the middle of a locked
        // getTile step; later getTile calls return NO_TILE because paths is empty.
        synchronized (lock) {
            clear();
            bitmapPool.recycle();
        }

        // Removes only the calling thread's Paint; other tile threads keep theirs.
        paintCache.remove();

        clearOverlay();
    }

    /**
     * Empties the paths and removes the overlay; the next displayParking with a non-empty list
     * adds a new overlay.
     */
    public void clear() {
        synchronized (lock) {
            paths.clear();
        }

        clearOverlay();
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        final ArrayList<ParkingPath> pathsSnapshot;
        final RectF boundsSnapshot;
        synchronized (lock) {
            // An empty list or a zoom outside the configured range returns NO_TILE without
            // drawing.
            if (paths.isEmpty() || zoom > maxZoomLevel || zoom < minZoomLevel) {
                return TileProvider.NO_TILE;
            }
            // The ParkingPath objects are shared, not copied; displayParking only adds new ones
            // and never changes those already built, so drawing outside the lock is consistent.
            pathsSnapshot = new ArrayList<ParkingPath>(paths);
            boundsSnapshot = new RectF(bounds);
        }

        // At zoom 3, t = 256 / 8 = 32, so tile (2, 5) covers x 64..96 and y 160..192 in world
        // units.
        final float t = (float) (256 / Math.pow(2, zoom));
        final float l = x * t;
        final float r = l + t;
        final float tt = y * t;
        final float bb = tt + t;

        final RectF s = new RectF(l, tt, r, bb);
        if (!RectF.intersects(boundsSnapshot, s)) {
            return TileProvider.NO_TILE;
        }

        // The bitmap goes back to the pool in finally, even if drawing or compressing throws; the
        // Tile keeps only the PNG bytes, so the bitmap can be reused right away.
        BitmapPool.IManagedBitmap mb = bitmapPool.getBitmap();
        try {
            Bitmap bitmap = mb.getBitmap();
            drawPaths(new Canvas(bitmap), pathsSnapshot, x, y, zoom);

            final ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            return new Tile(bitmap.getWidth(), bitmap.getHeight(), os.toByteArray());
        } finally {
            mb.recycle();
        }
    }

    private void clearOverlay() {
        if (this.tileOverlay != null) {
            this.tileOverlay.a();
            this.tileOverlay = null;
        }
    }

    /**
     * A RectF of all zeros counts as empty: the first point sets a zero-size box there, because
     * union would otherwise stretch the box out to the origin.
     */
    private void expandBounds(Point p) {
        if (bounds.left == 0 && bounds.top == 0 && bounds.right == 0 && bounds.bottom == 0) {
            bounds.left = (float) p.x;
            bounds.top = (float) p.y;
            bounds.right = (float) p.x;
            bounds.bottom = (float) p.y;
        } else {
            bounds.union((float) p.x, (float) p.y);
        }
    }

    private void drawPaths(Canvas canvas, ArrayList<ParkingPath> paths, int x, int y, int z) {
        if (paths.isEmpty()) {
            return;
        }

        // Pooled bitmaps still hold the previous tile, so every pixel is cleared first.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        canvas.save();
        Matrix matrix = new Matrix();
        // World units become pixels at 2^z times density; at zoom 3 and density 2 the scale is 16.
        float scale = (float) Math.pow(2, z) * density;
        matrix.setScale(scale, scale);
        // Moves the tile's corner to the origin: for tile x = 2 with 512 px tiles, world x 64 maps
        // to 64 * 16 - 1024 = 0.
        matrix.postTranslate(-x * tileSizePx, -y * tileSizePx);
        canvas.setMatrix(matrix);

        for (int j = 0, k = paths.size(); j < k; j++) {
            final ParkingPath pp = paths.get(j);
            drawParkingPath(canvas, pp, scale);
        }

        // SRC_IN paints availableColor only where strokes were drawn, keeping their alpha, so the
        // black stroke color decides shape and antialiasing, not color.
        canvas.drawColor(availableColor, PorterDuff.Mode.SRC_IN);
        canvas.restore();
    }

    /**
     * The Paint is created lazily once per thread, then reused for every segment of every path.
     */
    private void drawParkingPath(Canvas canvas, ParkingPath pp, float scale) {
        Paint paint = paintCache.get();

        if (paint == null) {
            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setDither(true);
            paint.setStrokeCap(Paint.Cap.ROUND);

            paintCache.set(paint);
        }

        // Draws left, center, then right; segments that are null or not available are skipped.
        for (ParkingSegment ps : Arrays.asList(pp.leftSegment, pp.centerSegment, pp.rightSegment)) {
            if (ps != null && ps.available) {
                Path path = ps.path;
                // The canvas matrix multiplies the stroke width by scale, so dividing by scale
                // gives segmentLineWidth pixels on the tile.
                paint.setStrokeWidth(segmentLineWidth / scale);
                paint.setColor(Color.BLACK);

                canvas.drawPath(path, paint);
            }
        }
    }

    /**
     * Holds a block's projected polyline plus up to three side copies, each made only when a
     * section for that side exists.
     */
    private static final class ParkingPath {
        ParkingSegment leftSegment;
        ParkingSegment centerSegment;
        ParkingSegment rightSegment;

        final Path path;

        protected ParkingPath() {
            path = new Path();
        }
    }

    private static final class ParkingSegment {
        /**
         * True once any section on this side falls in buckets 2 to 4.
         */
        boolean available;
        final Path path;

        protected ParkingSegment() {
            path = new Path();
        }
    }
}
