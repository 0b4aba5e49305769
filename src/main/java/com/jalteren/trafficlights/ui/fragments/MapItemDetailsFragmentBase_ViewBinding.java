/*
 * ButterKnife binding for the details base: the constructor finds the pager and indicator in
 * source, checks their types and assigns them to the fragment, and unbind nulls both fields.
 */
package com.jalteren.trafficlights.ui.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteren.sdk.ui.widget.IconPageIndicator;
import com.jalteren.trafficlights.R;

public class MapItemDetailsFragmentBase_ViewBinding implements Unbinder {
  private MapItemDetailsFragmentBase target;

  public MapItemDetailsFragmentBase_ViewBinding(MapItemDetailsFragmentBase target, View source) {
    this.target = target;

    // Throws if the id is missing from source or the view found is of another type.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", IconPageIndicator.class);
  }

  @Override
  public void unbind() {
    final MapItemDetailsFragmentBase target = this.target;
    // A second call throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.indicator = null;
  }
}
