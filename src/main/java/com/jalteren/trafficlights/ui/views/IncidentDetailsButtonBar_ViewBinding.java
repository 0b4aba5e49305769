/*
 * Assigns IncidentDetailsButtonBar's bound view fields by looking up each id under a source view,
 * and clears them again on unbind. Each lookup is required, so a layout that lacks any of the five
 * ids fails at bind time.
 */
package com.jalteren.trafficlights.ui.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteren.trafficlights.R;

public class IncidentDetailsButtonBar_ViewBinding implements Unbinder {
  private IncidentDetailsButtonBar target;

  public IncidentDetailsButtonBar_ViewBinding(IncidentDetailsButtonBar target, View source) {
    this.target = target;

    target.flipper = Utils.findRequiredViewAsType(source, R.id.flipper, "field 'flipper'", ViewFlipper.class);
    target.allClearButton = Utils.findRequiredViewAsType(source, R.id.allClearButton, "field 'allClearButton'", Button.class);
    target.confirmButton = Utils.findRequiredViewAsType(source, R.id.confirmButton, "field 'confirmButton'", Button.class);
    // buttonSeparator is declared as a plain View, so no type-checked lookup is needed.
    target.buttonSeparator = Utils.findRequiredView(source, R.id.buttonSeparator, "field 'buttonSeparator'");
    target.confirmationText = Utils.findRequiredViewAsType(source, R.id.text, "field 'confirmationText'", TextView.class);
  }

  @Override
  public void unbind() {
    IncidentDetailsButtonBar target = this.target;
    // Because target is cleared first, a second unbind throws instead of quietly repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flipper = null;
    target.allClearButton = null;
    target.confirmButton = null;
    target.buttonSeparator = null;
    target.confirmationText = null;
  }
}
