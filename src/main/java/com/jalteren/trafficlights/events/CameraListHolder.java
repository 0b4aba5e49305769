/*
 * Immutable pairing of a camera list with a map location; the list reference is stored as given,
 * not copied.
 */
package com.jalteren.trafficlights.events;

import com.google.android.m4b.maps.model.LatLng;
import com.jalteren.sdk.model.Camera;

import java.util.List;

public final class CameraListHolder {

    public final List<Camera> cameras;

    public final LatLng location;

    public CameraListHolder(final List<Camera> cameras, final LatLng location) {
        this.cameras = cameras;
        this.location = location;
    }

}
