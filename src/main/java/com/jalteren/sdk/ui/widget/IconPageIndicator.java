/*
 * Draws a row of icons, one per pager page, and keeps the selected state on the icon of the
 * current page. setViewPager must be called first: it subscribes to page changes and builds the
 * icons. notifyDataSetChanged rebuilds them after the adapter's contents change.
 */
package com.jalteren.sdk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalteren.sdk.ui.vpi.R;

/**
 * Shows one icon per page of a ViewPager whose adapter is an {@link IconPagerAdapter}; the icon
 * of the current page is selected.
 */
public class IconPageIndicator extends LinearLayout implements PageIndicator {
    private final int itemPadding;
    private ViewPager viewPager;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiIconPageIndicatorStyle);
    }

    public IconPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconPageIndicator, defStyleAttr, 0);
        // Read from the android:itemPadding attribute, 0 when it is not set, and applied to the
        // left and right of each icon.
        itemPadding = a.getDimensionPixelSize(R.styleable.IconPageIndicator_android_itemPadding, 0);
        a.recycle();
    }

    public void setViewPager(ViewPager pager) {
        // Stops listening to a previous pager so its page changes no longer move the selection
        // here; the new pager must not be null.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /** Rebuilds the icons from the pager's adapter; a pager without an adapter shows none. */
    public void notifyDataSetChanged() {
        removeAllViews();
        // Needs setViewPager to have run, since viewPager is read here without a check.
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof IconPagerAdapter) {
            IconPagerAdapter iconAdapter = (IconPagerAdapter) adapter;
            for (int i = 0; i < iconAdapter.getCount(); i++) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(iconAdapter.getIconResId(i));
                icon.setPadding(itemPadding, 0, itemPadding, 0);
                addView(icon);
            }
        }
        // Reapplies the selection, since the icons were just recreated unselected.
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A position with no icon, such as one past the end, leaves every icon unselected.
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
