/*
 * Details screen for dangerous slowdowns at a map location, built the same way as the camera
 * variant. newInstance stores the slowdowns and location under the base's bundle keys, and the
 * base reads them in onCreate and shows one pager page per slowdown. onAttach injects the bus
 * before the base registers with it.
 */
package com.jalteren.trafficlights.ui.fragments;

import android.content.Context;
import android.os.Bundle;

import com.google.android.m4b.maps.model.LatLng;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.di.ComponentManager;
import com.jalteren.trafficlights.ui.views.DangerousSlowdownDetailsView;

import java.util.ArrayList;
import java.util.Arrays;

public final class DangerousSlowdownDetailsFragment extends MapItemDetailsFragmentBase<DangerousSlowdown, DangerousSlowdownDetailsView> {

    /**
     * Throws a NullPointerException on a null array, while the location is stored as given, null
     * included.
     */
    public static DangerousSlowdownDetailsFragment newInstance(final DangerousSlowdown[] slowdowns,
                                                        final LatLng location) {
        final DangerousSlowdownDetailsFragment instance = new DangerousSlowdownDetailsFragment();
        final Bundle args = new Bundle();
        args.putParcelableArrayList(BundleKeys.DATA, new ArrayList<>(Arrays.asList(slowdowns)));
        args.putParcelable(BundleKeys.LOCATION, location);
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected final int getLayoutId() {
        // Page layout whose root must be a DangerousSlowdownDetailsView, since the pager adapter
        // casts each inflated root to the item view type.
        return R.layout.view_dangerous_slowdown_details;
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        ComponentManager.INSTANCE.main().injectSlowdownDetailsFragment(this);
    }
}
