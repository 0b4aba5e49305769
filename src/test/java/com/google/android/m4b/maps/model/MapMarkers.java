/*
 * Test helpers that find the map surface inside a view tree, read its private marker list, render
 * a marker's icon and simulate a finger press on a marker. A test calls surface first and passes
 * the result to the other three helpers.
 */
package com.google.android.m4b.maps.model;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What the stand-in map shows, for tests: its markers, their icons, and a finger on a marker. */
public final class MapMarkers {
    private MapMarkers() {
    }

    /**
     * Searches depth first in child order and returns the first MapSurface found, the view itself
     * included; it returns null when the tree holds none.
     */
    public static MapSurface surface(View view) {
        if (view instanceof MapSurface) {
            return (MapSurface) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MapSurface surface = surface(((ViewGroup) view).getChildAt(i));
                if (surface != null) {
                    return surface;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static List<Marker> markers(MapSurface surface) throws ReflectiveOperationException {
        // Reads the surface's private markers field by reflection; a rename of that field makes
        // this throw NoSuchFieldException.
        Field markers = MapSurface.class.getDeclaredField("markers");
        markers.setAccessible(true);
        // Returns a copy, so a test can iterate the markers while the map adds or removes some.
        return new ArrayList<>((List<Marker>) markers.get(surface));
    }

    public static Bitmap icon(MapSurface surface, Marker marker) {
        return marker.bitmap(surface.getResources());
    }

    /** A tap just above the marker's position, inside its icon. */
    public static void tap(MapSurface surface, Marker marker) {
        // Converts the marker's map position to screen pixels on this surface.
        PointF at = surface.toScreen(marker.getPosition());
        long now = SystemClock.uptimeMillis();
        // Down and up carry the same timestamp and no meta state, so the pair is a zero-length
        // press 2 pixels above the projected point.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 2, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y - 2, 0));
    }
}
