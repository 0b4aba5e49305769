/*
 * Shows one route and an optional colored marker on a map through a RouteOverlay that is built
 * once the map is ready. The route, marker position, hue and any fit request made earlier are kept
 * in fields and applied from a posted Runnable after the ready callback. fitRouteMap records
 * pendingFit when it cannot fit yet, and it is replayed only when a route is set. The overlay's
 * allocations are released when the view is destroyed.
 */
package com.jalteren.sdk.ui.map.routes;

import android.os.Handler;
import android.view.View;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.ui.map.MarkerOverlayFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteMapFragment extends MarkerOverlayFragment {
    protected boolean routeMapReady;

    protected RouteOverlay routeOverlay;
    protected Route route;

    protected LatLng markerPosition;
    protected int markerHue;

    protected boolean pendingFit;

    protected Marker marker;

    private List<List<LatLng>> cachedPoints = new ArrayList<>();

    /**
     * {@inheritDoc}
     */

    @Override
    public void onMapReady(final GoogleMap map) {
        super.onMapReady(map);
        // Without an activity there is no context for the overlay, and super.onMapReady may leave
        // this.map null.
        if (getActivity() == null || this.map == null) {
            return;
        }
        routeOverlay = new RouteOverlay(getActivity(), this.map);
        // Posted to a Handler on the calling thread, so this runs after onMapReady returns. Only
        // then is routeMapReady set and the stored marker, route and any earlier fit request replayed.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                routeMapReady = true;

                showMarker(markerPosition, markerHue);
                if (route != null) {
                    showRoute(route);
                    if (pendingFit) {
                        fitRouteMap();
                    }
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (routeOverlay != null) {
            routeOverlay.releaseAllocations();
        }
    }

    public void fitRouteMap() {
        final View view = getView();
        if (route == null || routeOverlay == null || !mapReady || !routeMapReady || view == null
                || view.getWidth() <= 0 || view.getHeight() <= 0) {
            // A view of zero width or height, as before layout, cannot frame the route, so the
            // request is deferred to the ready Runnable.
            pendingFit = true;
            return;
        }
        fitRouteToMap(route, null);
    }

    public void fitRouteToMap(Route route, GeoPoint from) {
        final View view = getView();
        if (route == null || routeOverlay == null || !mapReady || !routeMapReady || view == null
                || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        // The start point is found by indexOf, so it must equal one of the route's points. For
        // example, with 10 points and from at index 8, the two points 8 and 9 are framed; a
        // missing point, or the last one at 9, returns without zooming.
        int index = 0;
        if (from != null) {
            index = route.getPoints().indexOf(from);
        }
        int size = route.getPoints().size();
        if (index < 0 || index >= size - 1) {
            return;
        }
        List<GeoPoint> cutoff = route.getPoints().subList(index, size);
        routeOverlay.zoomMapToRoute(cutoff);
    }

    protected final void showRoute(Route route) {
        // Passing index 0 makes this the selected route, drawn with its speed bucket colors;
        // routeOverlay must already exist.
        List<Route> rts = Collections.singletonList(route);
        routeOverlay.displayRoutes(rts, 0);
    }

    protected final void showMarker(LatLng point, int markerHue) {
        if (point == null || this.markerHue == -1) {
            return;
        }
        // The previous marker is removed first so only one is ever shown.
        if (marker != null) {
        	marker.a();
        }
        MarkerOptions opts = new MarkerOptions();
        opts.position(point);
        opts.a(false);
        opts.icon(BitmapDescriptorFactory.defaultMarker(markerHue));

        if (map != null) {
        	marker = map.addMarker(opts);
        }
    }
}
