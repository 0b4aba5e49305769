/*
 * Details screen for one or more cameras at a map location. newInstance packs the cameras and
 * location into the arguments that the generic base reads back, and each camera becomes one pager
 * page inflated from view_camera_details. onAttach fills the injected bus before the base uses it.
 */
package com.jalteren.trafficlights.ui.fragments;

import android.content.Context;
import android.os.Bundle;

import com.google.android.m4b.maps.model.LatLng;
import com.jalteren.sdk.model.Camera;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.di.ComponentManager;
import com.jalteren.trafficlights.ui.views.CameraDetailsView;

import java.util.ArrayList;
import java.util.Arrays;

public final class CameraDetailsFragment extends MapItemDetailsFragmentBase<Camera, CameraDetailsView> {

    /**
     * The array is copied into an ArrayList because a Bundle stores parcelable lists, not arrays.
     * A null array fails in Arrays.asList, and an empty one yields a pager with no pages.
     */
    public static CameraDetailsFragment newInstance(final Camera[] cameras,
                                                    final LatLng location) {
        final CameraDetailsFragment instance = new CameraDetailsFragment();
        final Bundle args = new Bundle();
        args.putParcelableArrayList(BundleKeys.DATA, new ArrayList<>(Arrays.asList(cameras)));
        args.putParcelable(BundleKeys.LOCATION, location);
        instance.setArguments(args);
        return instance;
    }

    @Override
    final int getLayoutId() {
        // Per-page layout whose root must be a CameraDetailsView, because the base pager adapter
        // casts each inflated root to the item view type.
        return R.layout.view_camera_details;
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        // Injection runs in onAttach, ahead of onViewCreated, where the base registers with bus
        // and posts on it.
        ComponentManager.INSTANCE.main().injectCameraDetails(this);
    }
}
