/*
 * Looks up ParkingBlockDetailsView's title, status and price text views under a source view and
 * assigns them, failing if any id is missing or is not a TextView. unbind nulls the three fields
 * and the target, so calling it twice throws IllegalStateException.
 */
package com.jalteren.trafficlights.ui.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteren.trafficlights.R;

public class ParkingBlockDetailsView_ViewBinding implements Unbinder {
  private ParkingBlockDetailsView target;

  public ParkingBlockDetailsView_ViewBinding(ParkingBlockDetailsView target, View source) {
    this.target = target;

    target.titleText = Utils.findRequiredViewAsType(source, R.id.parking_block_title, "field 'titleText'", TextView.class);
    target.statusText = Utils.findRequiredViewAsType(source, R.id.parking_block_status, "field 'statusText'", TextView.class);
    target.priceText = Utils.findRequiredViewAsType(source, R.id.parking_block_pricing, "field 'priceText'", TextView.class);
  }

  @Override
  public void unbind() {
    ParkingBlockDetailsView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
    target.statusText = null;
    target.priceText = null;
  }
}
