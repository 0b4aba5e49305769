/*
 * Looks up the required CoordinatorLayout with id snackbar_container and stores it in
 * MainActivity's snackbarContainer field. unbind clears that field and the stored target, so a
 * second unbind throws IllegalStateException.
 */
package com.jalteren.trafficlights.ui.activities;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteren.trafficlights.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View view) {
    this.target = target;

    target.snackbarContainer = Utils.findRequiredViewAsType(view, R.id.snackbar_container, "field 'snackbarContainer'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.snackbarContainer = null;
  }
}
