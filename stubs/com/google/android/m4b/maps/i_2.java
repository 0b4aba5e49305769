// Stand-in for the m4b maps SDK's support map fragment, which the tree names only as i_2 (a renderer no registry
// serves): a support Fragment whose view is the stand-in map (model.MapSurface), one new map per view. The camera is
// kept across re-creation: saved with the instance state, a view created from it starts there.
package com.google.android.m4b.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.MapSurface;

import java.util.ArrayList;
import java.util.List;

public class i_2 extends Fragment {
    private static final String KEY_CAMERA = "com.google.android.m4b.maps.camera";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapSurface surface = new MapSurface(inflater.getContext());
        CameraPosition saved = savedInstanceState == null ? null : savedInstanceState.<CameraPosition>getParcelable(KEY_CAMERA);
        if (saved != null) {
            surface.moveCamera(saved);
        }
        map = new GoogleMap(surface);
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
        return surface;
    }

    /** Hands the map to the callback on the main thread after this call returns; before the view exists, once it does. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) {
            deliver(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A view destroyed meanwhile takes its map with it.
                if (map != null) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (map != null) {
            outState.putParcelable(KEY_CAMERA, map.getCameraPosition());
        }
    }

    @Override
    public void onDestroyView() {
        map = null;
        super.onDestroyView();
    }
}
