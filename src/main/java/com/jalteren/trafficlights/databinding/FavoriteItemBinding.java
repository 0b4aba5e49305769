package com.jalteren.trafficlights.databinding;

import android.a.g;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteren.trafficlights.favorites.FavoriteLocation;

/**
 * Binds a FavoriteLocation's address and order to a list item. Bit 1 marks a new location and bit
 * 2 the first pass.
 */
public final class FavoriteItemBinding extends g {
  private static final g.b_2 sIncludes;
  private static final SparseIntArray sViewsWithIds;
  private final LinearLayout itemLayout;
  private final TextView countText;
  public final TextView name;
  private long dirtyFlags;
  private FavoriteLocation favoriteLocation;

  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  private FavoriteItemBinding(android.a.d_2 bindingComponent,final View root) {
    super(bindingComponent, root);
    this.dirtyFlags = -1L;
    final Object[] t = g.a(bindingComponent, root,  3, sIncludes, sViewsWithIds);
    this.name = (TextView) t[2];
    this.name.setTag(null);
    this.itemLayout = (LinearLayout) t[0];
    this.itemLayout.setTag(null);
    this.countText = (TextView) t[1];
    this.countText.setTag(null);
    a(root);
    // rebind dirty flags
    synchronized(this) {
      // Bit 2 forces the first pass to fill both texts even with no location set.
      this.dirtyFlags = 2;
    }
    d();
  }
  @Override
  public final boolean c() {
    synchronized(this) {
      return this.dirtyFlags != 0;
    }
  }
  public final void setFavoriteLocation(final FavoriteLocation favoriteLocation) {
    this.favoriteLocation = favoriteLocation;
    synchronized(this) {
      // This lock is shared with the read-and-clear in b(), so a location set during a pass still
      // triggers the next one.
      this.dirtyFlags |= 1;
    }
    a(2);
    super.d();
  }
  @Override
  protected final void b() {
    long dirtyFlags;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    // field element declarations
    String favoriteLocationAddress = null;
    // The default of 0 is kept when the location is null, so the count then shows "0".
    int favoriteLocationOrder = 0;
    final FavoriteLocation favoriteLocation = this.favoriteLocation;
    String countTextAndroidStringValueOfFavoriteLocationOrder = null;

    if ((dirtyFlags & 3) != 0) {

        if (favoriteLocation != null) {
          favoriteLocationAddress = favoriteLocation.address;
          favoriteLocationOrder = favoriteLocation.order;
        }

        // For example, an order of 3 becomes "3". The count is converted only when bit 1 or bit 2
        // is set.
        countTextAndroidStringValueOfFavoriteLocationOrder = String.valueOf(favoriteLocationOrder);
    }

    if ((dirtyFlags & 3) != 0) {
      android.a.a.a_2.a(this.name, favoriteLocationAddress);
      android.a.a.a_2.a(this.countText, countTextAndroidStringValueOfFavoriteLocationOrder);
    }
  }
  public static FavoriteItemBinding bind(final View view, final android.a.d_2 bindingComponent) {
    // Any other tag, including null, fails before the binding is built.
    if (!"layout/view_item_favorite_list_item_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new FavoriteItemBinding(bindingComponent, view);
  }
}
