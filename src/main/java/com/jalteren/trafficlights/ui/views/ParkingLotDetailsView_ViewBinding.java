/*
 * Connects ParkingLotDetailsView's view fields to child views found in a source view tree, and
 * clears them again. The constructor looks up each id with findRequiredViewAsType, which throws
 * when a view is missing or has another type, and fills the matching field on the target. unbind
 * nulls every one of those fields and drops the target reference. Calling unbind a second time
 * throws IllegalStateException. The ids used here must match the @BindView ids declared on the
 * target's fields.
 */
package com.jalteren.trafficlights.ui.views;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteren.trafficlights.R;

public class ParkingLotDetailsView_ViewBinding implements Unbinder {
  /**
   * Held until unbind runs; null marks the bindings as already cleared.
   */
  private ParkingLotDetailsView target;

  public ParkingLotDetailsView_ViewBinding(ParkingLotDetailsView target, View source) {
    this.target = target;

    // The quoted field name is used only in the error message when a lookup fails.
    target.titleText = Utils.findRequiredViewAsType(source, android.R.id.title, "field 'titleText'", TextView.class);
    target.statusText = Utils.findRequiredViewAsType(source, R.id.dynamic_status, "field 'statusText'", TextView.class);
    target.addressText = Utils.findRequiredViewAsType(source, R.id.address, "field 'addressText'", TextView.class);
    target.phoneNumberText = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phoneNumberText'", TextView.class);
    target.hoursHeaderText = Utils.findRequiredViewAsType(source, R.id.hours_header, "field 'hoursHeaderText'", TextView.class);
    target.hoursText = Utils.findRequiredViewAsType(source, R.id.hours, "field 'hoursText'", TextView.class);
    target.pricingContainer = Utils.findRequiredViewAsType(source, R.id.pricing_container, "field 'pricingContainer'", TableLayout.class);
    target.paymentCash = Utils.findRequiredViewAsType(source, R.id.payment_type_cash, "field 'paymentCash'", CheckedTextView.class);
    target.paymentCard = Utils.findRequiredViewAsType(source, R.id.payment_type_card, "field 'paymentCard'", CheckedTextView.class);
    target.fillRate = Utils.findRequiredViewAsType(source, R.id.parking_fill_rate, "field 'fillRate'", ParkingFillRateView.class);
    target.fillRateText = Utils.findRequiredViewAsType(source, R.id.parking_fill_rate_text, "field 'fillRateText'", TextView.class);
  }

  @Override
  public void unbind() {
    ParkingLotDetailsView target = this.target;
    // The local copy is taken and checked before the field is cleared, so only the first unbind
    // call succeeds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
    target.statusText = null;
    target.addressText = null;
    target.phoneNumberText = null;
    target.hoursHeaderText = null;
    target.hoursText = null;
    target.pricingContainer = null;
    target.paymentCash = null;
    target.paymentCard = null;
    target.fillRate = null;
    target.fillRateText = null;
  }
}
