/*
 * Binds the drawer layout, navigation view and toolbar from a view tree into a
 * MainActivityNavigationController, and clears them again on unbind. Each lookup is required, so a
 * missing id or wrong view type stops construction with an exception naming the field. unbind
 * works once; a second call throws IllegalStateException because the first clears the stored
 * target.
 */
package com.jalteren.trafficlights.ui.activities;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteren.trafficlights.R;

public final class MainActivityNavigationController_ViewBinding implements Unbinder {
  private MainActivityNavigationController target;

  public MainActivityNavigationController_ViewBinding(MainActivityNavigationController target,
      View view) {
    this.target = target;

    target.drawerLayout = Utils.findRequiredViewAsType(view, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(view, R.id.navigation_view, "field 'navigationView'", NavigationView.class);
    target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public final void unbind() {
    MainActivityNavigationController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerLayout = null;
    target.navigationView = null;
    target.toolbar = null;
  }
}
