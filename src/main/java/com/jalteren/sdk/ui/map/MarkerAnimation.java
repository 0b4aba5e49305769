package com.jalteren.sdk.ui.map;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.util.Property;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.maps.android.SphericalUtil;

public class MarkerAnimation {

    /**
     * Interpolates along the great circle, so the marker follows the shortest path over the sphere
     * instead of a straight line in latitude and longitude.
     */
    private static TypeEvaluator<LatLng> sphericalEvaluator = new TypeEvaluator<LatLng>() {
        @Override
        public final LatLng evaluate(float t, LatLng from, LatLng to) {
            double fromLat = Math.toRadians(from.latitude);
            double fromLng = Math.toRadians(from.longitude);
            double toLat = Math.toRadians(to.latitude);
            double toLng = Math.toRadians(to.longitude);
            double cosFromLat = Math.cos(fromLat);
            double cosToLat = Math.cos(toLat);

            // Computes spherical interpolation coefficients.
            double angle = SphericalUtil.a(from, to);
            double sinAngle = Math.sin(angle);
            // For (nearly) equal or opposite points the sine is about zero and the coefficients
            // would divide by it, so a linear interpolation is used instead.
            if (sinAngle < 1E-6) {
                double lngDelta = to.longitude - from.longitude;
                if (Math.abs(lngDelta) > 180) {
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                return new LatLng(from.latitude + t * (to.latitude - from.latitude),
                        from.longitude + t * lngDelta);
            } else {
                double a = Math.sin((1.0 - t) * angle) / sinAngle;
                double b = Math.sin(t * angle) / sinAngle;

                // Converts from polar to vector and interpolate.
                double x = a * cosFromLat * Math.cos(fromLng) + b * cosToLat * Math.cos(toLng);
                double y = a * cosFromLat * Math.sin(fromLng) + b * cosToLat * Math.sin(toLng);
                double z = a * Math.sin(fromLat) + b * Math.sin(toLat);

                // Converts interpolated vector back to polar.
                double lat = Math.atan2(z, Math.sqrt(x * x + y * y));
                double lng = Math.atan2(y, x);

                return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
            }
        }
    };

    /***
     * Utility method that animates the specified marker with a standard 3-second animation.
     *
     * @param marker A marker object to animate
     * @param toPosition The intended position for the marker
     */
    public static void animateMarker(final Marker marker, final LatLng toPosition) {
        animateMarker(marker, toPosition, 3000);
    }

    /***
     * Utility method that animates the specified marker.
     *
     * @param marker A marker object to animate
     * @param toPosition The intended position for the marker
     * @param duration The length of the animation in milliseconds
     */
    public static void animateMarker(final Marker marker, final LatLng toPosition, long duration) {
        // The "position" property is resolved by name to the marker's position getter and setter.
        ObjectAnimator markerAnimator = ObjectAnimator.ofObject(
                marker,
                Property.of(Marker.class, LatLng.class, "position"),
                sphericalEvaluator,
                toPosition);
        markerAnimator.setDuration(duration);
        markerAnimator.start();
    }
}
