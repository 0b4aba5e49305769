/*
 * Binds a FavoriteLocation to a list row, showing its address in name and its order number in
 * countText. Calling setFavoriteLocation, or setVariable with id 2, stores the location, sets bit
 * 1 in dirtyFlags and requests a rebind, while the constructor and invalidateAll set bit 2.
 * executeBindings takes and clears the flags under the instance lock, and when bit 1 or 2 is
 * present it writes both labels.
 */
package com.jalteren.trafficlights.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteren.trafficlights.favorites.FavoriteLocation;

public final class FavoriteItemBinding extends ViewDataBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  private final LinearLayout itemLayout;
  private final TextView countText;
  public final TextView name;
  /**
   * Bit 1 marks a new location and bit 2 a full rebind.
   */
  private long dirtyFlags;
  private FavoriteLocation favoriteLocation;

  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  private FavoriteItemBinding(android.databinding.DataBindingComponent bindingComponent,final View root) {
    super(bindingComponent, root, 0);
    this.dirtyFlags = -1L;
    // The layout has three tagged slots: 0 is the row layout, 1 the count and 2 the name.
    final Object[] t = mapBindings(bindingComponent, root,  3, sIncludes, sViewsWithIds);
    this.name = (TextView) t[2];
    this.name.setTag(null);
    this.itemLayout = (LinearLayout) t[0];
    this.itemLayout.setTag(null);
    this.countText = (TextView) t[1];
    this.countText.setTag(null);
    setRootTag(root);
    // rebind dirty flags
    synchronized(this) {
      // Bit 2 makes the first pass fill both labels even if no location is set yet.
      this.dirtyFlags = 2;
    }
    requestRebind();
  }
  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
      // This stays true from a setter or invalidateAll until executeBindings clears the flags.
      return this.dirtyFlags != 0;
    }
  }
  @Override
  public final void invalidateAll() {
    synchronized(this) {
      this.dirtyFlags = 2;
    }
    requestRebind();
  }
  @Override
  public final boolean setVariable(final int variableId, final Object variable) {
    // Id 2 is the favorite location; any other id returns false.
    if (variableId == 2) {
      setFavoriteLocation((FavoriteLocation) variable);
      return true;
    }
    return false;
  }
  @Override
  protected final boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
    // No observable fields are tracked, so a change inside a FavoriteLocation does not trigger a
    // rebind; the setter has to be called again.
    return false;
  }
  public final void setFavoriteLocation(final FavoriteLocation favoriteLocation) {
    this.favoriteLocation = favoriteLocation;
    synchronized(this) {
      // This lock is shared with the read-and-clear in executeBindings(), so a location set during a pass still
      // triggers the next one.
      this.dirtyFlags |= 1;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }
  @Override
  protected final void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      // Reading and zeroing the flags in one locked step keeps a setter that runs during this pass
      // from losing its bit.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    // field element declarations
    String favoriteLocationAddress = null;
    // The 0 default is the count a null location shows.
    int favoriteLocationOrder = 0;
    final FavoriteLocation favoriteLocation = this.favoriteLocation;
    String countTextAndroidStringValueOfFavoriteLocationOrder = null;

    if ((dirtyFlags & 3) != 0) {

        if (favoriteLocation != null) {
          favoriteLocationAddress = favoriteLocation.address;
          favoriteLocationOrder = favoriteLocation.order;
        }

        // A location with order 3 shows "3", and a null location shows "0" next to a null address.
        countTextAndroidStringValueOfFavoriteLocationOrder = String.valueOf(favoriteLocationOrder);
    }

    // Both labels are written together whenever bit 1 or 2 was set, even if only one of them
    // changed.
    if ((dirtyFlags & 3) != 0) {
      android.databinding.adapters.TextViewBindingAdapter.setText(this.name, favoriteLocationAddress);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.countText, countTextAndroidStringValueOfFavoriteLocationOrder);
    }
  }
  public static FavoriteItemBinding bind(final View view, final android.databinding.DataBindingComponent bindingComponent) {
    // Only a view tagged as this layout's root may be bound; any other view throws.
    if (!"layout/view_item_favorite_list_item_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new FavoriteItemBinding(bindingComponent, view);
  }
}
