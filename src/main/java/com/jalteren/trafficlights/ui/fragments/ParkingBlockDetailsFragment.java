/*
 * Details pager for the on-street parking blocks at one map point. newInstance stores the blocks
 * and location as arguments under ':data' and ':location', and getLayoutId names the block layout.
 * onAttach has the main component inject the fragment once the base class has attached.
 */
package com.jalteren.trafficlights.ui.fragments;

import android.content.Context;
import android.os.Bundle;

import com.google.android.m4b.maps.model.LatLng;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.di.ComponentManager;
import com.jalteren.trafficlights.ui.views.ParkingBlockDetailsView;

import java.util.ArrayList;
import java.util.Arrays;

public final class ParkingBlockDetailsFragment extends MapItemDetailsFragmentBase<ParkingBlock, ParkingBlockDetailsView> {
  public static ParkingBlockDetailsFragment newInstance(ParkingBlock[] blocks, LatLng location) {
    ParkingBlockDetailsFragment parkingBlockDetailsFragment = new ParkingBlockDetailsFragment();
    Bundle bundle = new Bundle();
    // The array is copied into an ArrayList for the Bundle; a null array throws
    // NullPointerException, while an empty one gives an empty list.
    bundle.putParcelableArrayList(":data", new ArrayList<>(Arrays.asList(blocks)));
    bundle.putParcelable(":location", location);
    parkingBlockDetailsFragment.setArguments(bundle);
    return parkingBlockDetailsFragment;
  }
  
  @Override
  final int getLayoutId() {
    return R.layout.view_parking_block_details;
  }
  
  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    ComponentManager.INSTANCE.main().injectParkingBlockDetailsFragment(this);
  }
}
