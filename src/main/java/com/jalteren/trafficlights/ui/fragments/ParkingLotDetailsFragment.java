/*
 * Details pager for the parking lots at one map point. newInstance stores the lots and location as
 * arguments under ':data' and ':location', getLayoutId names the lot layout, and onAttach asks the
 * main component to inject the fragment after super.onAttach.
 */
package com.jalteren.trafficlights.ui.fragments;

import android.content.Context;
import android.os.Bundle;

import com.google.android.m4b.maps.model.LatLng;
import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.di.ComponentManager;
import com.jalteren.trafficlights.ui.views.ParkingLotDetailsView;

import java.util.ArrayList;
import java.util.Arrays;

public final class ParkingLotDetailsFragment extends MapItemDetailsFragmentBase<ParkingLot, ParkingLotDetailsView> {
  public static ParkingLotDetailsFragment newInstance(ParkingLot[] lots, LatLng location) {
    ParkingLotDetailsFragment parkingLotDetailsFragment = new ParkingLotDetailsFragment();
    Bundle bundle = new Bundle();
    // Arrays.asList wraps the array and ArrayList copies it, since the Bundle needs an ArrayList;
    // a null array throws NullPointerException.
    bundle.putParcelableArrayList(":data", new ArrayList<>(Arrays.asList(lots)));
    bundle.putParcelable(":location", location);
    parkingLotDetailsFragment.setArguments(bundle);
    return parkingLotDetailsFragment;
  }
  
  @Override
  final int getLayoutId() {
    return R.layout.view_parking_lot_details;
  }
  
  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    ComponentManager.INSTANCE.main().injectParkingLotDetailsFragment(this);
  }
}
