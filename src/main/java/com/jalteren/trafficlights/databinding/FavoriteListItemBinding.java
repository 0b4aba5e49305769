/*
 * Binds a FavoriteLocation's address to the label of an editable favorites row, which also has a
 * delete button and a drag handle. The button and handle are found by id through sViewsWithIds and
 * take no data, so only the label is ever rebound. Calling setFavoriteLocation, or setVariable
 * with id 2, sets dirty bit 1 and requests a rebind. The constructor and invalidateAll set bit 2,
 * and executeBindings reads and clears the flags under the lock before writing the label.
 */
package com.jalteren.trafficlights.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.favorites.FavoriteLocation;

public final class FavoriteListItemBinding extends ViewDataBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  public final ImageButton deleteButton;
  public final ImageView dragHandle;
  public final LinearLayout itemLayout;
  private long dirtyFlags;
  public final TextView label;
  private FavoriteLocation favoriteLocation;

  static {
    sIncludes = null;
    // The delete button is mapped to slot 2 and the handle to slot 3, so mapBindings finds them by
    // resource id rather than by binding tag.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.delete, 2);
    sViewsWithIds.put(R.id.handle, 3);
  }

  private FavoriteListItemBinding(android.databinding.DataBindingComponent bindingComponent,final View root) {
    super(bindingComponent, root, 0);
    this.dirtyFlags = -1L;
    // Slots 0 and 1, the row layout and the label, come from binding tags.
    final Object[] t = mapBindings(bindingComponent, root,  4, sIncludes, sViewsWithIds);
    // The two views found by id keep their tags; setTag(null) is only called on the tagged views.
    this.deleteButton = (ImageButton) t[2];
    this.dragHandle = (ImageView) t[3];
    this.itemLayout = (LinearLayout) t[0];
    this.itemLayout.setTag(null);
    this.label = (TextView) t[1];
    this.label.setTag(null);
    setRootTag(root);
    // rebind dirty flags
    synchronized(this) {
      // Bit 2 makes the first pass write the label before any location is set.
      this.dirtyFlags = 2;
    }
    requestRebind();
  }
  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
      // Any set bit means a setter or invalidateAll has run since the last pass.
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
    // Any id other than 2 returns false.
    if (variableId == 2) {
      setFavoriteLocation((FavoriteLocation) variable);
      return true;
    }
    return false;
  }
  @Override
  protected final boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
    return false;
  }
  public final void setFavoriteLocation(final FavoriteLocation favoriteLocation) {
    this.favoriteLocation = favoriteLocation;
    synchronized(this) {
      // The same lock guards the read-and-clear in executeBindings, so a location set during a
      // pass keeps bit 1 for the next pass.
      this.dirtyFlags |= 1;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }
  @Override
  protected final void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      // Copying and zeroing the flags together keeps concurrent setters' bits from being lost.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    // field element declarations
    String favoriteLocationAddress = null;
    final FavoriteLocation favoriteLocation = this.favoriteLocation;

    if ((dirtyFlags & 3) != 0) {

        // A null location leaves the address null, and that null is then written to the label.
        if (favoriteLocation != null) {
          favoriteLocationAddress = favoriteLocation.address;
        }
    }

    if ((dirtyFlags & 3) != 0) {
      android.databinding.adapters.TextViewBindingAdapter.setText(this.label, favoriteLocationAddress);
    }
  }
  public static FavoriteListItemBinding bind(final View view, final android.databinding.DataBindingComponent bindingComponent) {
    // The view's tag must name this layout's root; any other view throws.
    if (!"layout/view_edit_favorite_list_item_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new FavoriteListItemBinding(bindingComponent, view);
  }
}
