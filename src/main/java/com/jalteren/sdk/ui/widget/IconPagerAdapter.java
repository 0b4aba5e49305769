package com.jalteren.sdk.ui.widget;

/**
 * Number of pages the adapter supplies icons for.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    public int getIconResId(int index);
    public int getCount();
}
