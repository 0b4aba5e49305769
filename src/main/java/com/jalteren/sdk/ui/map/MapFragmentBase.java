package com.jalteren.sdk.ui.map;

import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.m4b.maps.CameraUpdate;
import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.OnMapReadyCallback;
import com.google.android.m4b.maps.i_2;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MapStyleOptions;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.m4b.maps.model.TileOverlay;
import com.google.android.m4b.maps.model.TileOverlayOptions;
import com.google.android.m4b.maps.model.UrlTileProvider;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.TileManager;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.ui.maps.R;
import com.jalteren.sdk.ui.util.Compass;
import com.jalteren.sdk.ui.util.DeviceBearingHelper;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.utils.ZoomLevel;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base fragment for the maps implementation.
 */
public class MapFragmentBase extends i_2 implements
        GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMyLocationButtonClickListener,
        OnMapReadyCallback,
        JalterenCore.OnJalterenReadyListener,
        LocationSource.ILocationListener,
        Compass.IOnBearingChangedListener,
        DeviceBearingHelper.IOnBearingHelperListener {
    /**
     * Keys carry the class name as a prefix so they don't collide with other entries in the same
     * Bundle, e.g. "MapFragmentBase:gesturesEnabled".
     */
    private static final String KEY_GESTURES_ENABLED = MapFragmentBase.class.getSimpleName() + ":gesturesEnabled";
    private static final String KEY_FIRST_LOCATION_UPDATE = MapFragmentBase.class.getSimpleName() + ":isFirstLocationUpdate";
    private static final String KEY_FOLLOW_ME_MODE = MapFragmentBase.class.getSimpleName() + ":followMeMode";
    private static final String KEY_ZOOM_CONTROLS_ENABLED = MapFragmentBase.class.getSimpleName() + ":zoomControlsEnabled";
    private static final String KEY_MY_LOCATION_BUTTON_ENABLED = MapFragmentBase.class.getSimpleName() + ":myLocationButtonEnabled";
    private static final String KEY_LOCATION_TRACKING_ENABLED = MapFragmentBase.class.getSimpleName() + ":locationTrackingEnabled";
    private static final String KEY_TRAFFIC_OVERLAY_VISIBLE = MapFragmentBase.class.getSimpleName() + ":trafficOverlayVisible";
    private static final String KEY_MAX_ZOOM_LEVEL = MapFragmentBase.class.getSimpleName() + ":maxZoomLevel";
    private static final String KEY_MAP_PADDING = MapFragmentBase.class.getSimpleName() + ":mapPadding";
    protected static final Logger LOG = LoggerFactory.getLogger(MapFragmentBase.class);

    /**
     * Queued camera changes wait at least this long after a finger lift, so a lift that may begin
     * a double tap or long press is not followed at once by an automatic camera move.
     */
    private static final long MAX_TAP_TIMEOUT = Math.max(ViewConfiguration.getDoubleTapTimeout(), ViewConfiguration.getLongPressTimeout());

    /**
     * Location updates are requested every 5000 ms at high accuracy, only while tracking is
     * enabled and the fragment is resumed.
     */
    private static final long LOCATION_INTERVAL = TimeUnit.SECONDS.toMillis(5);
    private static final LocationSource.LocationPriority LOCATION_PRIORITY = LocationSource.LocationPriority.HIGH_ACCURACY;

    /**
     * Implement this interface to receive notifications if the internal Google Map fragment
     * gets a pan or double tap gesture.
     */
    public interface IMapInteractionListener {
        /**
         * Called by the fragment when user presses on a Google Map and moves the finger
         * indicating that a pan action is occurring.
         */
        void onUserPan();

        /**
         * Called when a user performs a double tap on the Google Map.
         */
        void onUserDoubleTap();
    }

    /**
     * Implement this interface to receive notifications of changes to the follow me mode of the
     * map.
     */
    public interface IFollowMeChangeListener {
        /**
         * The map has changed the {@link MapMode}.
         *
         * @param mode The new map mode of the map.
         */
        void onFollowMeChanged(MapMode mode);
    }

    /***
     * Enumeration containing constants representing the camera position that the Map should follow. This is basically
     * a "follow-me" state.
     *
     * <ul>
     * <li>DISABLED: No automatic camera changes</li>
     * <li>NORTH_UP: Map follows position, but bearing is always north, tilt always 0</li>
     * <li>DIRECTION_UP: Map follows position AND bearing, tilt always 50</li>
     * </ul>
     */
    public enum MapMode {
        /**
         * Map doesn't follow location and direction changes.
         */
        DISABLED,

        /**
         * Map follows location changes, bearing is north, and pitch is 0.
         */
        NORTH_UP,

        /**
         * Map follows location and direction changes, bearing is direction, and pitch is 50.
         */
        DIRECTION_UP,

        /**
         * Map is updated to show entire route, bearing is north, and pitch is 0.
         */
        MAXIMIZE_ROUTE
    }

    /**
     * Copy-on-write so ready callbacks can be added while the list is being dispatched; the list
     * is emptied after each dispatch in onMapReady.
     */
    private final CopyOnWriteArrayList<OnMapReadyCallback> readyCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Listeners are held weakly; one with no other strong reference can drop out without being
     * removed, so callers must keep their own reference.
     */
    private final Set<IFollowMeChangeListener> followMeListeners = Collections.newSetFromMap(new WeakHashMap<IFollowMeChangeListener, Boolean>());
    protected boolean gesturesEnabled = true;
    protected CurrentLocationDot currentLocationDot;
    protected boolean locationTrackingEnabled = true;
    protected boolean zoomControlsEnabled;
    protected boolean myLocationButtonEnabled;

    protected MapMode mapMode = MapMode.DISABLED;
    protected float maxZoomLevel = 22.0f;

    /**
     * Positions mapped to icon resources; a duplicate position keeps only the last icon. The
     * markers are rebuilt from this map on every onMapReady.
     */
    protected final Map<LatLng, Integer> pendingMarkers = new HashMap<>();
    protected final List<Marker> markers = new ArrayList<>();
    protected boolean mapReady;
    protected boolean mapFullyReady;
    /**
     * Listeners set before the map exists are kept here, then applied and cleared in onMapReady.
     */
    protected GoogleMap.e pendingMapListener;
    protected GoogleMap.f pendingCameraListener;
    /**
     * Latest requested camera values; newer values overwrite older ones until
     * applyPendingInvalidate can run them.
     */
    protected final MapInvalidate pendingInvalidate = new MapInvalidate();
    protected CameraUpdate pendingCameraUpdate;
    /**
     * elapsedRealtime in ms until which queued camera changes are held back; 0 means no animation
     * is in progress.
     */
    protected long cameraAnimationUntil;
    protected Rect mapPadding;
    protected RefreshNotifier refreshNotifier;
    protected TileManager tileManager;
    TileManager.TileOptions tileOptions;
    protected Compass compass;
    protected LocationSource locationSource;
    protected DeviceBearingHelper deviceBearingHelper;
    protected Location lastLocation;
    protected GoogleMap map;
    private boolean awaitingLocation;
    private boolean firstLocationUpdate = true;
    private TileOverlay trafficOverlay;
    private CopyOnWriteArrayList<GoogleMap.OnCameraChangeListener> cameraChangeListeners
            = new CopyOnWriteArrayList<>();
    private boolean trafficOverlayVisible = true;

    protected IMapInteractionListener interactionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The map view is wrapped so touches can be observed for pan and double-tap events and for
        // holding back camera moves while the user touches.
        ViewGroup root = new TouchableFrameLayout(getActivity());
        root.addView(view);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.deviceBearingHelper = new DeviceBearingHelper(this);
        this.compass = new Compass(getActivity(), this);
        this.tileManager = JalterenCore.getTileManager();
        this.tileOptions = new TileManager.TileOptions()
                .setOpacity(80)
                .setSpeedBucketId(364253195);
        this.locationSource = LocationSource.getInstance(getActivity());
        // Null until the location client is connected; onMapReady then waits for the first fix.
        this.lastLocation = LocationSource.getLastLocation(false);

        // Without saved state the field initializers stay in effect.
        if (savedInstanceState != null) {
            this.locationTrackingEnabled = savedInstanceState.getBoolean(KEY_LOCATION_TRACKING_ENABLED);
            this.myLocationButtonEnabled = savedInstanceState.getBoolean(KEY_MY_LOCATION_BUTTON_ENABLED);
            this.gesturesEnabled = savedInstanceState.getBoolean(KEY_GESTURES_ENABLED);
            this.zoomControlsEnabled = savedInstanceState.getBoolean(KEY_ZOOM_CONTROLS_ENABLED);
            this.firstLocationUpdate = savedInstanceState.getBoolean(KEY_FIRST_LOCATION_UPDATE);
            this.trafficOverlayVisible = savedInstanceState.getBoolean(KEY_TRAFFIC_OVERLAY_VISIBLE);
            // The mode is saved as its ordinal, so reordering the MapMode constants changes what a
            // restored state means.
            this.mapMode = MapMode.values()[savedInstanceState.getInt(KEY_FOLLOW_ME_MODE)];
            this.maxZoomLevel = savedInstanceState.getFloat(KEY_MAX_ZOOM_LEVEL);
            // Padding set through setMapPadding before the view was created wins over the saved
            // one.
            if (mapPadding == null) {
                int[] padding = savedInstanceState.getIntArray(KEY_MAP_PADDING);
                if (padding != null) {
                    this.mapPadding = new Rect(padding[0], padding[1], padding[2], padding[3]);
                }
            }
        }
        setMapMode(this.mapMode);
        // onMapReady arrives later; until then map is null and camera calls do nothing.
        this.getMapAsync(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The overlay exists only after onMapReady ran while the SDK was ready.
        if (trafficOverlay != null) {
            this.trafficOverlay.a(trafficOverlayVisible);
        }
        if (trafficOverlayVisible && refreshNotifier != null) {
            refreshNotifier.resumeAutoRefresh();
        }

        if (locationTrackingEnabled) {
            this.locationSource.addLocationListener(MapFragmentBase.this, LOCATION_PRIORITY, LOCATION_INTERVAL);
        }

        // ensure that we don't proactively start the compass when we don't need it
        if (mapMode == MapMode.DIRECTION_UP) {
            compass.activate();
        }
    }

    @Override
    public void onPause() {
        if (refreshNotifier != null) {
            refreshNotifier.pauseAutoRefresh();
        }

        // Deactivated in every mode; onResume reactivates it only for DIRECTION_UP.
        this.compass.deactivate();

        this.locationSource.removeLocationListener(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Drops a registration made by addTrafficOverlay while the SDK was not ready, so the
        // callback can't reach a fragment whose map is gone.
        JalterenCore.removeOnJalterenReadyListener(this);

        // Readiness flags are cleared so later camera and mode calls take the not-ready paths
        // until the next onMapReady.
        mapReady = false;
        mapFullyReady = false;
        this.deviceBearingHelper = null;
        this.compass = null;
        this.currentLocationDot = null;
        refreshNotifier = null;
        this.locationSource = null;
        map = null;

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_GESTURES_ENABLED, gesturesEnabled);
        outState.putInt(KEY_FOLLOW_ME_MODE, mapMode.ordinal());
        outState.putBoolean(KEY_LOCATION_TRACKING_ENABLED, locationTrackingEnabled);
        outState.putBoolean(KEY_MY_LOCATION_BUTTON_ENABLED, myLocationButtonEnabled);
        outState.putBoolean(KEY_ZOOM_CONTROLS_ENABLED, zoomControlsEnabled);
        outState.putBoolean(KEY_FIRST_LOCATION_UPDATE, firstLocationUpdate);
        outState.putBoolean(KEY_TRAFFIC_OVERLAY_VISIBLE, trafficOverlayVisible);
        outState.putFloat(KEY_MAX_ZOOM_LEVEL, maxZoomLevel);
        // Padding is saved only when set; a restore then leaves mapPadding null.
        if (mapPadding != null) {
            outState.putIntArray(KEY_MAP_PADDING, new int[]{mapPadding.left, mapPadding.top, mapPadding.right, mapPadding.bottom});
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        if (this.map != null) {
            this.map.b(false);
            if (this.currentLocationDot == null) {
                this.currentLocationDot = new CurrentLocationDot(this.map);
            }

            if (locationTrackingEnabled) {
                this.currentLocationDot.enableCurrentLocation(true);
            }

            this.map.b().b(myLocationButtonEnabled);
            this.map.b().c(gesturesEnabled);
            this.map.b().a(zoomControlsEnabled);
            this.map.b().d(false);

            if (mapPadding != null) {
                map.a(mapPadding.left, mapPadding.top, mapPadding.right, mapPadding.bottom);
            }
            // The casts pick between overloads that share one method name.
            map.a((GoogleMap.OnCameraChangeListener) this);
            map.a((GoogleMap.OnMyLocationButtonClickListener) this);
            map.a(false);
            map.a(MapStyleOptions.a(getContext(), R.raw.map_style));

            // Must run before the RefreshNotifier is built, because the handler captures the
            // overlay present at this moment.
            addTrafficOverlay(map);
            refreshNotifier = new RefreshNotifier(tileManager.getConfiguration().getRefreshInterval(),
                    new RefreshHandler(trafficOverlay));

            // onMapReady may arrive before onResume or after onPause; when not resumed, onResume
            // starts the refresh instead.
            if (trafficOverlayVisible && isResumed()) {
                refreshNotifier.resumeAutoRefresh();
            }

            this.currentLocationDot.updateLocation(this.lastLocation);

            // The initial camera at zoom 11 is set only once; the flag is saved with the instance
            // state so recreation does not recenter.
            if (firstLocationUpdate) {
                if (lastLocation != null) {
                    LatLng location = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    this.map.a(CameraUpdateFactory.a(location, 11));
                    firstLocationUpdate = false;
                } else {
                    // move the camera to the last known location and wait for the next location update
                    if (map != null) {
                        LatLng pos = GeoUtils.locationToLatLng(LocationSource.getLastLocation(true));
                        map.a(CameraUpdateFactory.a(pos, 11));
                    }

                    // The next onLocationChanged then jumps to the fix at zoom 11 without
                    // animation.
                    this.awaitingLocation = true;
                }
            }

            // Markers from an earlier map are removed and recreated from pendingMarkers, so each
            // pending position appears once.
            if (!markers.isEmpty()) {
                // Clear out currently added markers
                for (Marker marker : markers) {
                    marker.a();
                }

                markers.clear();
            }

            if (map != null && !pendingMarkers.isEmpty()) {
                // add markers to map
                for (Map.Entry<LatLng, Integer> marker : pendingMarkers.entrySet()) {
                    LatLng position = marker.getKey();
                    int icon = marker.getValue();
                    MarkerOptions options = new MarkerOptions();
                    options.position(position);
                    options.a(false);
                    options.icon(BitmapDescriptorFactory.fromResource(icon));
                    markers.add(map.addMarker(options));
                }

            }

            if (pendingMapListener != null) {
                map.a(pendingMapListener);
                pendingMapListener = null;
            }
            if (pendingCameraListener != null) {
                map.a(pendingCameraListener);
                pendingCameraListener = null;
            }

            // Set before the ready callbacks so they see isMapReady() true; mapFullyReady follows
            // them, so camera calls made inside the callbacks move instantly instead of animating.
            mapReady = true;

            if (!readyCallbacks.isEmpty()) {
                // size() is read on each pass, so callbacks added by a callback also run before
                // the list is cleared.
                for (int i = 0; i < readyCallbacks.size(); i++) {
                    readyCallbacks.get(i).onMapReady(map);
                }
                readyCallbacks.clear();
            }

            mapFullyReady = true;
        }
    }

    /**
     * Indicates if the map is already initialized and ready to use.
     *
     * @return True if the map is ready, otherwise false.
     */
    public boolean isMapReady() {
        return mapReady;
    }

    /**
     * Animates the camera to the last location provided by the location source, or
     * waits for the next location update if no location is known yet.
     *
     * @param tilt    A Float value specifying the tilt to apply to the camera. Specify null if you want to keep the
     *                current tilt value.
     * @param bearing A Float value specifying the direction to set the camera. Specify null if you want to keep the
     *                current bearing value.
     */
    private void animateToLastLocation(Float tilt, Float bearing) {
        // Without a map nothing happens, and awaitingLocation is not set.
        if (map != null) {
            if (lastLocation != null) {
                lastLocation.toString();
                animateToLocation(lastLocation, null, tilt, bearing);
            }
            else {
                awaitingLocation = true;
            }
        }
    }

    /**
     * Animates the camera to the {@link Location} provided by the location source.
     *
     * @param location A {@link Location} specifying latitude and longitude. Specify null if you want keep the current
     *                 position.
     * @param zoom     A Float value specifying the zoom level for the map. Specify null if you want to keep the current
     *                 zoom level.
     * @param tilt     A Float value specifying the tilt to apply to the camera. Specify null if you want to keep the
     *                 current tilt value.
     * @param bearing  A Float value specifying the direction for the camera to face. Specify null if you want to keep
     *                 the current bearing value.
     */
    public void animateToLocation(Location location, Float zoom, Float tilt, Float bearing) {
        LatLng latLng = location != null
                ? new LatLng(location.getLatitude(), location.getLongitude())
                : null;
        animateToLocation(latLng, zoom, tilt, bearing);
    }

    /**
     * Animates the camera to the {@link LatLng} provided by the location source.
     *
     * @param latLng  A {@link LatLng} specifying latitude and longitude. Specify null if you want keep the current
     *                position.
     * @param zoom    A Float value specifying the zoom level for the map. Specify null if you want to keep the current
     *                zoom level.
     * @param tilt    A Float value specifying the tilt to apply to the camera. Specify null if you want to keep the
     *                current tilt value.
     * @param bearing A Float value specifying the direction for the camera to face. Specify null if you want to keep the
     *                current bearing value.
     */
    public void animateToLocation(LatLng latLng, Float zoom, Float tilt, Float bearing) {
        if (map != null) {
            boolean changed = false;
            // The builder starts from the current camera, so every null argument keeps its current
            // value.
            CameraPosition.Builder builder = new CameraPosition.Builder(map.getCameraPosition());

            if (latLng != null) {
                builder.a(latLng);
                changed = true;
            }

            if (zoom != null) {
                builder.a(zoom);
                changed = true;
            }

            if (tilt != null) {
                builder.b(tilt);
                changed = true;
            }

            if (bearing != null) {
                builder.c(bearing);
                changed = true;
            }

            // A call with all arguments null changes nothing, including awaitingLocation and
            // firstLocationUpdate.
            if (changed) {
                CameraPosition camera = builder.a();
                if (camera != null) {
                    if (map != null)
                    {
                        // a target other than (0, 0) ends the waiting for a location
                        if ((int) camera.target.latitude != 0 ||
                                (int) camera.target.longitude != 0) {
                            awaitingLocation = false;
                        }
                        final CameraUpdate update = CameraUpdateFactory.a(camera);
                        if (firstLocationUpdate) {
                            // during first location update skip the animation
                            firstLocationUpdate = false;
                            map.a(update);
                            applyPendingInvalidate();
                        } else {
                            // Reached from ready callbacks during onMapReady, where the camera is
                            // moved instead of animated.
                            if (!mapFullyReady) {
                                // move camera instantly
                                map.a(update);
                            } else {
                                // attempt to animate to the new location
                                map.a(pendingCameraUpdate = update, 400, new GoogleMap.CancelableCallback() {
                                            @Override
                                            public void onFinish() {
                                                if (pendingCameraUpdate == update) {
                                                    pendingCameraUpdate = null;
                                                    cameraAnimationUntil = 0;
                                                }
                                                // Only a finished animation flushes queued changes;
                                                // after a cancel they wait for the next location or
                                                // bearing event.
                                                applyPendingInvalidate();
                                            }

                                            @Override
                                            public void onCancel() {
                                                if (pendingCameraUpdate == update) {
                                                    pendingCameraUpdate = null;
                                                    cameraAnimationUntil = 0;
                                                }
                                            }
                                        });
                                // expected end of the animation, with a small margin
                                cameraAnimationUntil = SystemClock.elapsedRealtime() + 400 + 100;

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies any pending map invalidations that haven't been processed immediately because the Google Map was
     * in motion or the user was touching the screen.
     */
    protected final void applyPendingInvalidate() {
        MapInvalidate invalidate = this.pendingInvalidate;
        // Runs only when something is queued, no animation is expected to be running, no finger is
        // down, and more than MAX_TAP_TIMEOUT has passed since the last lift. Each clock is
        // compared only with values taken from that same clock.
        if ((invalidate.position != null || invalidate.zoom != null || invalidate.tilt != null || invalidate.bearing != null)
                && SystemClock.elapsedRealtime() - cameraAnimationUntil > 0
                && !touching
                && SystemClock.uptimeMillis() - lastTouchUpTime > MAX_TAP_TIMEOUT) {
            // if we have something to update and don't have an active camera animation
            animateToLocation(pendingInvalidate.position, pendingInvalidate.zoom, pendingInvalidate.tilt, pendingInvalidate.bearing);
            // Cleared after the call, so the queued values count as consumed even when
            // animateToLocation ignores them.
            pendingInvalidate.clear();
        }
    }

    /**
     * Adds the traffic overlay to the Google Map Fragment and starts receiving tile updates from the
     * {@link TileManager}.
     *
     * @param googleMap A reference to Google Map for interacting with the tiles.
     */
    private void addTrafficOverlay(GoogleMap googleMap) {
        // While the SDK is not ready, creating the overlay is left to onJalterenReady.
        if (!JalterenCore.isReady()) {
            JalterenCore.addOnJalterenReadyListener(this);
        } else if (googleMap != null) {
            TileOverlayOptions tiles = new TileOverlayOptions();
            tiles.a(trafficOverlayVisible);
            // Tiles are 256 by 256 pixels; a null URL means no tile is drawn at that coordinate.
            tiles.tileProvider(new UrlTileProvider(256, 256) {
                @Override
                public URL getTileUrl(int x, int y, int z) {
                    if (!tileManager.showTrafficTiles(z)) {
                        return null;
                    } else {
                        // The shared options are adjusted to zoom z before each URL is built.
                        final TileManager.TileOptions options = tileOptions;
                        synchronized (options) {
                            options.setFrcLevel(ZoomLevel.getFrcLevel((z)));
                            options.setPenWidth(ZoomLevel.getPenWidth(z));

                            try {
                                String path = tileManager.getTileUrl(x, y, z, options);
                                return new URL(path);
                            } catch (Exception e) {
                                // no tile is shown for this position
                            }
                        }
                    }
                    return null;
                }
            });
            trafficOverlay = googleMap.addTileOverlay(tiles);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Listeners see every change, including one above the maximum zoom, before the correcting
        // animation starts.
        for (GoogleMap.OnCameraChangeListener listener : cameraChangeListeners) {
            listener.onCameraChange(cameraPosition);
        }

        if(cameraPosition.zoom > maxZoomLevel) {
            // keep the zoom level within the configured maximum
            animateToLocation((LatLng) null, maxZoomLevel, (Float) null, (Float) null);
        }
    }

    /**
     * Enables or disables automatic location tracking and camera adjustments.
     *
     * @param enable True to enable location tracking, false to disable it.
     */
    public void enableCurrentLocationTracking(boolean enable) {
        // Unchanged values are ignored, so the listener is never registered twice.
        if (enable != locationTrackingEnabled) {
            locationTrackingEnabled = enable;

            // Before the view exists or after it is destroyed only the flag changes; onResume
            // registers the listener later.
            if (locationSource != null) {
                if (enable) {
                    this.locationSource.addLocationListener(MapFragmentBase.this, LOCATION_PRIORITY, LOCATION_INTERVAL);
                } else {
                    this.locationSource.removeLocationListener(this);
                }
            }
        }
    }

    /**
     * Tells the device to follow the route or stay north-oriented
     *
     * @param mode which map mode of those provided in {@link MapMode} to actively use
     */
    public void setMapMode(MapMode mode) {
        // A null mode or the current mode is ignored, and listeners are not notified.
        if (mode != null && mapMode != mode) {
            mapMode = mode;
            // Before the map is ready only the mode is stored; onResume still activates the
            // compass for DIRECTION_UP.
            if (isMapReady()) {
                if (mapMode == MapMode.DIRECTION_UP) {
                    // DIRECTION_UP uses a tilt of 50 and the helper's current bearing.
                    animateToLastLocation(50f, deviceBearingHelper.getBearing());
                    compass.activate();
                } else {
                    compass.deactivate();
                    // Queued values from the previous mode are dropped so a stale bearing or
                    // position is not applied after the switch.
                    pendingInvalidate.clear();
                    // DISABLED and MAXIMIZE_ROUTE leave the camera where it is here.
                    if (mapMode == MapMode.NORTH_UP) {
                        animateToLastLocation(0f, 0f);
                    }
                }
            }

            // Listeners are notified even when the map is not ready yet.
            for (IFollowMeChangeListener listener : followMeListeners) {
                listener.onFollowMeChanged(this.mapMode);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored even when tracking is off or there is no map, so later calls use the newest fix.
        lastLocation = location;

        if (locationTrackingEnabled && map != null) {
            this.currentLocationDot.updateLocation(lastLocation);
            // A fix that was awaited is jumped to at zoom 11, skipping the follow mode for this
            // one update.
            if(awaitingLocation){
                awaitingLocation = false;
                map.a(CameraUpdateFactory.a(GeoUtils.locationToLatLng(location), 11));
            }else if (mapMode == MapMode.NORTH_UP || mapMode == MapMode.DIRECTION_UP) {
                // Queued instead of animated so touches or a running animation defer it; a later
                // fix overwrites an earlier one.
                pendingInvalidate.position = GeoUtils.locationToLatLng(location);
                applyPendingInvalidate();
            }

            // Cleared so later camera changes animate instead of jumping.
            firstLocationUpdate = false;
        }

        if (deviceBearingHelper != null) {
            deviceBearingHelper.updateLocationBearing(location);
        }
    }

    @Override
    public void onBearingChanged(float bearing) {
        // Compass readings go through the helper, which reports the resulting bearing via
        // onBearingHelperChanged.
        deviceBearingHelper.updateCompassBearing(bearing);
    }

    @Override
    public void onBearingHelperChanged(float newBearing) {
        if (mapMode == MapMode.DIRECTION_UP) {
            pendingInvalidate.bearing = newBearing;
            applyPendingInvalidate();
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        animateToLastLocation(null, null);
        // Returning true marks the click as consumed, so the map's own my-location behavior does
        // not run.
        return true;
    }

    /**
     * Handles requests to update the Traffic Tiles on the Google Map.  Used from a {@link RefreshNotifier}
     * to encapsulate the request to refresh the traffic layer.
     */
    static class RefreshHandler implements RefreshNotifier.OnRefreshListener {
        /**
         * Held weakly so the handler does not keep the overlay alive; once it is gone, a refresh
         * returns false.
         */
        private WeakReference<TileOverlay> trafficOverlayRef;

        RefreshHandler(TileOverlay trafficOverlay) {
            trafficOverlayRef = new WeakReference<>(trafficOverlay);
        }

        @Override
        public boolean onRefreshData(RefreshNotifier notifier) {
            boolean result = false;
            if (this.trafficOverlayRef.get() == null) {
                result = false;
            } else {
                this.trafficOverlayRef.get().b();
                result = true;
            }
            return result;
        }
    }

    /**
     * Returns the current position state of the camera.
     *
     * @return A {@link LatLng} object that contains the current position, or null if the map is not ready.
     */
    public LatLng getCameraPosition() {
        return this.map != null
                ? this.map.getCameraPosition().target
                : null;
    }

    /**
     * Returns the current zoom level setting of the camera.
     *
     * @return A Float value representing the camera's zoom level, or null if the map is not ready.
     */
    public Float getCurrentZoomLevel() {
        return this.map != null
                ? this.map.getCameraPosition().zoom
                : null;
    }

    /**
     * Returns the current tilt value of the camera.
     *
     * @return A Float value representing the camera's tilt value, or null if the map is not ready.
     */
    public Float getCameraTilt() {
        return this.map != null
                ? this.map.getCameraPosition().c
                : null;
    }

    /**
     * Returns the camera's current bearing value.
     *
     * @return A Float value representing the camera's current bearing value, or null if the map is not ready.
     */
    public Float getCameraBearing() {
        return this.map != null
                ? this.map.getCameraPosition().d
                : null;
    }

    /**
     * Applies padding that will affect how the various map controls are laid out. Should you want to use the MyLocation
     * button ot the compass or location dot, you can pass a Rect with those values to adjust where these are located.
     *
     * @param newMapPadding A Rect object with coordinates specifying the new padding to apply to the map, measured in
     *                      pixels from each respective edge of the screen.
     */
    public void setMapPadding(Rect newMapPadding) {
        // A null padding is ignored and an equal one skipped; padding set before the map exists is
        // applied in onMapReady.
        if (newMapPadding != null && !newMapPadding.equals(this.mapPadding)) {
            this.mapPadding = newMapPadding;
            if (this.map != null) {
                map.a(mapPadding.left, mapPadding.top, mapPadding.right, mapPadding.bottom);
            }
        }
    }

    /**
     * Returns the current map padding configuration, specifying how much space to reserve for the visual indicators
     * and other controls.
     *
     * @return A Rect object that represents the amount of padding to reserve for the visual controls on the map.  If
     * no padding is set, the method returns a Rect with all zero values.
     */
    public Rect getMapPadding() {
        // A copy is returned so callers can't change the stored padding.
        return mapPadding == null
                ? new Rect(0, 0, 0, 0)
                : new Rect(this.mapPadding);
    }

    public void addOnMapReadyListener(OnMapReadyCallback callback) {
        readyCallbacks.add(callback);
    }

    @Override
    public void onJalterenReady() {
        JalterenCore.removeOnJalterenReadyListener(this);
        addTrafficOverlay(this.map);
        if (refreshNotifier != null && this.map != null && trafficOverlay != null) {
            refreshNotifier.pauseAutoRefresh();
            refreshNotifier = new RefreshNotifier(tileManager.getConfiguration().getRefreshInterval(),
                    new RefreshHandler(trafficOverlay));
            if (trafficOverlayVisible && isResumed()) {
                refreshNotifier.resumeAutoRefresh();
            }
        }
    }

    public void setMapInteractionListener(IMapInteractionListener listener) {
        this.interactionListener = listener;
    }

    public boolean isFragmentInactive() {
        // True also while paused, because isResumed() is false then.
        return this.isDetached() || this.isRemoving() || !this.isResumed();
    }


    /**
     * Observes touches without consuming them; every event is still passed on to the map.
     */
    class TouchableFrameLayout extends FrameLayout {
        private GestureDetector gestureDetector;
        private final int touchSlopSquared;
        private MotionEvent lastDownEvent;

        TouchableFrameLayout(Context context) {
            super(context);
            int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            // Kept squared to compare with squared distances without a square root, e.g. a slop of
            // 8 px gives 64, and a move of (6, 6) gives 72, which counts as a pan.
            touchSlopSquared = touchSlop * touchSlop;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // cover double tap listener
                    if (interactionListener != null) {
                        interactionListener.onUserDoubleTap();
                    }

                    // dispatchTouchEvent ignores this return value; the map still receives the
                    // event.
                    return false;
                }
            });
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A copy is kept because the system reuses the dispatched event object.
                    lastDownEvent = MotionEvent.obtain(event);
                    touching = true;
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lastDownEvent = null;
                    lastTouchUpTime = SystemClock.uptimeMillis();
                    touching = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (lastDownEvent != null) {
                        int deltaX = (int)(event.getX() - lastDownEvent.getX());
                        int deltaY = (int)(event.getY() - lastDownEvent.getY());
                        int distanceSquared = deltaX * deltaX + deltaY * deltaY;
                        if (distanceSquared > touchSlopSquared) {
                            // user is panning
                            if (interactionListener != null) {
                                interactionListener.onUserPan();
                            }
                            // Cleared so onUserPan fires at most once per gesture.
                            lastDownEvent = null;
                        }
                    }
                    break;
            }

            gestureDetector.onTouchEvent(event);
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * Written by the touch layout and read by applyPendingInvalidate; lastTouchUpTime is in
     * uptimeMillis.
     */
    protected boolean touching;
    protected long lastTouchUpTime;

    /**
     * A null field means that camera property is left unchanged when applied.
     */
    static final class MapInvalidate {
        LatLng position;
        Float zoom;
        Float tilt;
        Float bearing;

        MapInvalidate() {
            clear();
        }

        final void clear() {
            position = null;
            zoom = null;
            tilt = null;
            bearing = null;
        }
    }
}
