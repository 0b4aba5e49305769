/*
 * Fills IncidentDetailsView's buttonBar from the view tree under a source view and clears it on
 * unbind; a second unbind throws IllegalStateException.
 */
package com.jalteren.trafficlights.ui.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteren.trafficlights.R;

public class IncidentDetailsView_ViewBinding implements Unbinder {
  private IncidentDetailsView target;

  public IncidentDetailsView_ViewBinding(IncidentDetailsView target, View source) {
    this.target = target;

    target.buttonBar = Utils.findRequiredViewAsType(source, R.id.button_bar, "field 'buttonBar'", IncidentDetailsButtonBar.class);
  }

  @Override
  public void unbind() {
    IncidentDetailsView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonBar = null;
  }
}
