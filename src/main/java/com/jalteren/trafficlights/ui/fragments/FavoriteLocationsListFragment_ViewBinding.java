/*
 * Binds FavoriteLocationsListFragment's list and edit button from a layout, and routes debounced
 * edit-button clicks to onEditClick with the clicked view. unbind clears both fields and detaches
 * the listener. It works only once and throws on a second call.
 */
package com.jalteren.trafficlights.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.trafficlights.R;

public class FavoriteLocationsListFragment_ViewBinding implements Unbinder {
  private FavoriteLocationsListFragment target;

  /**
   * Kept so unbind can detach the click listener after the target's fields are cleared.
   */
  private View editButtonView;

  public FavoriteLocationsListFragment_ViewBinding(final FavoriteLocationsListFragment target,
      View source) {
    this.target = target;

    View view;
    target.list = Utils.findRequiredViewAsType(source, R.id.favorites_list, "field 'list'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.edit_button, "field 'editButton' and method 'onEditClick'");
    target.editButton = Utils.castView(view, R.id.edit_button, "field 'editButton'", TextView.class);
    editButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEditClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    FavoriteLocationsListFragment target = this.target;
    // The target is nulled right after this check, so a second unbind always fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.editButton = null;

    editButtonView.setOnClickListener(null);
    editButtonView = null;
  }
}
