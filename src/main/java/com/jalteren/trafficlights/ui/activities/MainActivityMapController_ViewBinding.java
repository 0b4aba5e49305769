/*
 * Binds MainActivityMapController's mapContainer to the map_container FrameLayout of a given view
 * and clears it again on unbind. The view is required, so a layout without it fails at bind time,
 * and unbind may be called only once.
 */
package com.jalteren.trafficlights.ui.activities;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteren.trafficlights.R;

public class MainActivityMapController_ViewBinding implements Unbinder {
  private MainActivityMapController target;

  public MainActivityMapController_ViewBinding(MainActivityMapController target, View source) {
    this.target = target;

    target.mapContainer = Utils.findRequiredViewAsType(source, R.id.map_container, "field 'mapContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MainActivityMapController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapContainer = null;
  }
}
