/*
 * Wires FavoriteLocationsFragment's annotated fields and click handlers to the views of an
 * inflated layout. The constructor looks up each required view by id, casts it where a type is
 * needed, and assigns it to the target. Debounced listeners route overflow and add clicks to
 * onListViewClick and onAddButtonClick. unbind reverses all of this exactly once: it clears the
 * target's fields, detaches both listeners and forgets the target, and a second call throws.
 */
package com.jalteren.trafficlights.ui.fragments;

import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.ui.views.FavoriteSection;

public class FavoriteLocationsFragment_ViewBinding implements Unbinder {
  private FavoriteLocationsFragment target;

  /**
   * Kept so unbind can detach the listener after the target's own field has been nulled.
   */
  private View overflowButtonView;

  private View addButtonView;

  public FavoriteLocationsFragment_ViewBinding(final FavoriteLocationsFragment target, View source) {
    this.target = target;

    View view;
    // A missing id makes the lookup throw, and the description string names the field or method in
    // the error.
    target.sectionHolder = Utils.findRequiredView(source, R.id.favorite_tray, "field 'sectionHolder'");
    target.leftSection = Utils.findRequiredViewAsType(source, R.id.favorite_section, "field 'leftSection'", FavoriteSection.class);
    view = Utils.findRequiredView(source, R.id.overflow_button, "field 'overFlow' and method 'onListViewClick'");
    target.overFlow = Utils.castView(view, R.id.overflow_button, "field 'overFlow'", FloatingActionButton.class);
    overflowButtonView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so one tap cannot post
    // two events.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onListViewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_button, "field 'actionButton' and method 'onAddButtonClick'");
    target.actionButton = Utils.castView(view, R.id.add_button, "field 'actionButton'", FloatingActionButton.class);
    addButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAddButtonClick();
      }
    });
    target.emptyState = Utils.findRequiredView(source, R.id.favorite_empty_state, "field 'emptyState'");
  }

  @Override
  public void unbind() {
    FavoriteLocationsFragment target = this.target;
    // The target is nulled first, so a repeated unbind fails here instead of touching views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sectionHolder = null;
    target.leftSection = null;
    target.overFlow = null;
    target.actionButton = null;
    target.emptyState = null;

    overflowButtonView.setOnClickListener(null);
    overflowButtonView = null;
    addButtonView.setOnClickListener(null);
    addButtonView = null;
  }
}
