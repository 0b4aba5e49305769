/*
 * Hosts a set of marker overlays on a map screen and drives them from the fragment lifecycle and
 * the map's callbacks. Overlays are registered with addOverlay; restore, resume, pause, save and
 * view destruction are then forwarded to each one, and map readiness and camera moves are
 * broadcast to them. The overlay set and the last camera position are the shared state, while the
 * map and its readiness come from MapFragmentBase. An overlay added after onMapReady has run does
 * not get that call from here.
 */
package com.jalteren.sdk.ui.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.geometry.Bounds;
import com.jalteren.sdk.ui.maps.R;

import java.util.HashSet;

public class MarkerOverlayFragment extends MapFragmentBase
{
    private MarkerManager          markerManager;
    /**
     * A HashSet keeps one entry per equal overlay, and its iteration order is not the order of
     * adding.
     */
    private final HashSet<MarkerOverlay> overlays = new HashSet<>();
    /**
     * Null until the first camera change; used only to drop repeated identical positions.
     */
    private       CameraPosition         lastCameraPosition;

    private MarkerOverlayReadyListener markerOverlayReadyListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // UI restored
        if (savedInstanceState != null)
        {
            // Only a recreated fragment brings a Bundle, so on first creation overlays get no
            // restore call.
            for (MarkerOverlay overlay : this.overlays)
                overlay.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Overlays resume after the fragment here and pause before it in onPause.
        for (MarkerOverlay overlay : overlays)
            overlay.resume();
    }

    @Override
    public void onPause()
    {
        for (MarkerOverlay overlay : overlays)
            overlay.pause();

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        for (MarkerOverlay overlay : overlays)
            overlay.saveState(outState);
    }

    @Override
    public void onDestroyView()
    {
        // Overlays are recycled before super.onDestroyView tears the view down.
        for (MarkerOverlay overlay : overlays)
            overlay.recycle();

        super.onDestroyView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        super.onMapReady(googleMap);

        for (MarkerOverlay overlay : overlays)
        {
            // Each overlay gets the map and then the current position at once, so it starts from
            // the initial view; this call leaves lastCameraPosition unchanged.
            overlay.onMapReady(googleMap);
            overlay.onCameraChange(googleMap.getCameraPosition());

            // The listener is notified once per overlay, after that overlay has its map and first
            // camera position.
            MarkerOverlayReadyListener listener = this.markerOverlayReadyListener;
            if (listener != null)
                listener.onMarkerOverlayReady(googleMap, overlay);
        }

        // Suppress window
        googleMap.setInfoWindowAdapter(new MapNoWindowAdapter(getContext()));
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition)
    {
        super.onCameraChange(cameraPosition);

        // Positions equal by CameraPosition.equals reach the overlays once, so two callbacks with
        // the same target, zoom, tilt and bearing cause one update.
        if (this.lastCameraPosition == null || !this.lastCameraPosition.equals(cameraPosition))
        {
            for (MarkerOverlay overlay : overlays)
                overlay.onCameraChange(cameraPosition);

            this.lastCameraPosition = cameraPosition;
        }
    }

    /**
     * Adds new overlay.
     *
     * @return true if overlay is added.
     */
    public <T extends MarkerOverlay> boolean addOverlay(T overlay)
    {
        // HashSet.add gives false when an equal overlay is already in the set.
        return overlays.add(overlay);
    }

    public void setMarkerOverlayReadyListener(MarkerOverlayReadyListener listener)
    {
        this.markerOverlayReadyListener = listener;
    }

    public void setOverlaysRefreshEnabled(boolean enable)
    {
        // Only overlays already in the set get the flag.
        for (MarkerOverlay overlay : this.overlays)
            overlay.setRefreshAllowed(enable);
    }

    public void refreshOverlays(boolean checkGeoPoint)
    {
        for (MarkerOverlay overlay : overlays)
            overlay.refresh(checkGeoPoint);
    }

    /**
     * Returns marker manager. It is lazily created once the map is ready.
     */
    public final MarkerManager getMarkerManager()
    {
        // Stays null until the map is ready; after that the manager is built once and reused.
        if (this.markerManager == null && isMapReady())
        {
            this.markerManager = new MarkerManager(this.map);
            this.map.a((GoogleMap.g) this.markerManager);
        }

        return this.markerManager;
    }

    /**
     * Returns null with no map. Otherwise scales the visible region about its center and clamps to
     * valid coordinates: latitudes 10 to 20 and longitudes 30 to 50 with scale 2 give latitudes 5
     * to 25 and longitudes 20 to 60.
     */
    public Bounds generateRequestBox(float scale)
    {
        GoogleMap map = this.map;
        if (map == null)
            return null;

        LatLngBounds boundsLatLng = map.getProjection().getVisibleRegion().latLngBounds;

        final double dLat = Math.abs(boundsLatLng.northeast.latitude - boundsLatLng.southwest.latitude);
        final double dLng = Math.abs(boundsLatLng.northeast.longitude - boundsLatLng.southwest.longitude);

        final double dLatScaled = dLat * scale;
        final double dLngScaled = dLng * scale;

        double lat1 = boundsLatLng.getCenter().latitude + dLatScaled / 2;
        if (lat1 > 90)
            lat1 = 90;

        double lng1 = boundsLatLng.getCenter().longitude + dLngScaled / 2;
        if (lng1 > 180)
            lng1 = 180;

        double lat2 = boundsLatLng.getCenter().latitude - dLatScaled / 2;
        if (lat2 < -90)
            lat2 = -90;

        double lng2 = boundsLatLng.getCenter().longitude - dLngScaled / 2;
        if (lng2 < -180)
            lng2 = -180;

        // Bounds takes min x, max x, min y, max y, with longitude as x, so the example above
        // becomes Bounds(20, 60, 5, 25).
        return new Bounds(lng2, lng1, lat2, lat1);
    }

    private class MapNoWindowAdapter implements GoogleMap.InfoWindowAdapter
    {

        private final Context context;

        MapNoWindowAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getInfoWindow(Marker marker)
        {
            // A new view is inflated with no parent on each call, which is what the lint
            // suppression covers.
            return LayoutInflater.from(context).inflate(R.layout.no_info_window, null);
        }

        @Override
        public View getInfoContents(Marker marker)
        {
            // The map asks for contents only when getInfoWindow returns null.
            return null;
        }
    }

    public interface MarkerOverlayReadyListener
    {
        void onMarkerOverlayReady(GoogleMap googleMap, MarkerOverlay markerOverlay);
    }
}
