/*
 * Extends the base dialog binding to attach FrueFragment's action text, pager and indicator, and
 * routes debounced action clicks to onActionClicked. unbind clears this class's fields and
 * listener before handing over to the base unbind. A second call throws before it reaches the
 * base.
 */
package com.jalteren.trafficlights.ui.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.sdk.ui.widget.IconPageIndicator;
import com.jalteren.trafficlights.R;

public class FrueFragment_ViewBinding extends AppDialogFragment_ViewBinding {
  private FrueFragment target;

  private View actionView;

  public FrueFragment_ViewBinding(final FrueFragment target, View source) {
    // The base binding runs first, so the parent class's views are bound before this class's own.
    super(target, source);
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.frue_action, "field 'action' and method 'onActionClicked'");
    target.action = Utils.castView(view, R.id.frue_action, "field 'action'", TextView.class);
    actionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onActionClicked();
      }
    });
    target.pager = Utils.findRequiredViewAsType(source, R.id.frue_pager, "field 'pager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.frue_indicator, "field 'indicator'", IconPageIndicator.class);
  }

  @Override
  public void unbind() {
    FrueFragment target = this.target;
    // Throwing here stops a second unbind before it can clear views or reach the base class again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.action = null;
    target.pager = null;
    target.indicator = null;

    actionView.setOnClickListener(null);
    actionView = null;

    // The base bindings are released last, after this class's fields and listener are cleared.
    super.unbind();
  }
}
