/*
 * Declares an overlay that receives the map when ready and on each camera change, follows pause
 * and resume, saves and restores state in a Bundle, and refreshes on request.
 */
package com.jalteren.sdk.ui.map;

import android.os.Bundle;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.OnMapReadyCallback;
import com.google.android.m4b.maps.model.CameraPosition;

public interface MarkerOverlay extends OnMapReadyCallback {
    void onCameraChange(CameraPosition cameraPosition);

    /**
     * Redeclares the OnMapReadyCallback method, so implementers get the GoogleMap here.
     */
    @Override
    void onMapReady(GoogleMap googleMap);

    void setRefreshAllowed(boolean allowed);

    void recycle();

    void pause();

    void resume();

    void saveState(Bundle outState);

    void restoreState(Bundle savedInstanceState);

    void refresh(boolean force);
}
