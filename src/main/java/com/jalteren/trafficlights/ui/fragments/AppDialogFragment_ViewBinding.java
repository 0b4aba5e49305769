/*
 * Binds the base fragment's toolbar field and clears it on unbind; subclass bindings call this
 * unbind last.
 */
package com.jalteren.trafficlights.ui.fragments;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteren.trafficlights.R;

public class AppDialogFragment_ViewBinding implements Unbinder {
  private AppDialogFragment target;

  public AppDialogFragment_ViewBinding(AppDialogFragment target, View source) {
    this.target = target;

    // The optional lookup leaves toolbar null when the layout has no R.id.toolbar, which is why
    // the fragments check it before use.
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    AppDialogFragment target = this.target;
    this.target = null;

    target.toolbar = null;
  }
}
