/*
 * Shows a horizontal row of tappable favorite-location buttons, capped at however many fit the
 * section's width. setFavorites rebuilds the row from a list. On its first non-empty call it
 * measures one inflated button to fix the cap in maxItemsCount, and that cap is kept for later
 * calls. A tap posts a FavoriteEventHolder on the injected bus and logs an analytics event.
 * setSelectedFavorite highlights the button whose tag equals a given favorite.
 */
package com.jalteren.trafficlights.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.squareup.otto.Bus;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.analytics.AnalyticsTracker;
import com.jalteren.trafficlights.analytics.StarViewEvent;
import com.jalteren.trafficlights.events.FavoriteEventHolder;
import com.jalteren.trafficlights.di.ComponentManager;
import com.jalteren.trafficlights.favorites.FavoriteLocation;

import java.util.List;

import javax.inject.Inject;

public class FavoriteSection extends LinearLayout implements View.OnClickListener {

    /**
     * Sentinel meaning the cap is not yet computed; the first non-empty setFavorites replaces it
     * and nothing resets it, so getMaxItemsCount returns Integer.MIN_VALUE until then.
     */
    private int maxItemsCount = Integer.MIN_VALUE;

    private int itemMarginHorizontal;
    private int itemMarginVertical;

    private View selectedView;

    @Inject
    protected Bus eventBus;
    @Inject
    protected dagger.Lazy<AnalyticsTracker> analyticsProvider;

    public FavoriteSection(Context context) {
        super(context);
        init();
    }

    public FavoriteSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FavoriteSection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public FavoriteSection(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setFavorites(List<FavoriteLocation> favorites) {

        // Old buttons go first, so a null or empty list leaves the row empty.
        removeAllViewsInLayout();

        if (null == favorites || favorites.isEmpty()) {
            return;
        }

        int startIndex = 0;
        // On the first call the first favorite is inflated just to measure it; measure(0, 0)
        // passes UNSPECIFIED specs so the button reports its natural size. A 1000 px section, an
        // 80 px button and a 20 px margin give a cap of 1000 / 100 = 10, and startIndex 1 skips
        // the favorite already added.
        if (maxItemsCount == Integer.MIN_VALUE) {
            addFavoriteButton(favorites.get(0));
            getChildAt(0).measure(0, 0);
            final int viewWidth = getChildAt(0).getMeasuredWidth();
            maxItemsCount = getMeasuredWidth() / (viewWidth + itemMarginVertical);
            startIndex = 1;
        }
        // The smaller of the cap and the list size; a cap of 10 and 4 favorites gives 4, so
        // subList(1, 4) adds favorites 1 to 3 after the measured one.
        final int endIndex = maxItemsCount > favorites.size() ? favorites.size() : maxItemsCount;
        final List<FavoriteLocation> favoritesArray = favorites.subList(startIndex, endIndex);

        for (FavoriteLocation f : favoritesArray) {
            addFavoriteButton(f);
        }
    }

    public int getMaxItemsCount() {
        return maxItemsCount;
    }

    @Override
    public void onClick(final View view) {

        // The tag is the FavoriteLocation attached in addFavoriteButton.
        final FavoriteLocation favorite = (FavoriteLocation)view.getTag();
        eventBus.post(new FavoriteEventHolder(favorite));
        // The tracker is obtained through Lazy, so it is created on the first tap.
        analyticsProvider.get().track(new StarViewEvent("Tray"));
    }

    public void setSelectedFavorite(FavoriteLocation favorite) {
        // The earlier selection is cleared even when the new favorite is not found, which leaves
        // nothing highlighted.
        if (null != selectedView) {
            selectedView.setSelected(false);
        }
        // findViewWithTag compares with equals, so a match depends on FavoriteLocation equality,
        // not identity.
        View foundView = this.findViewWithTag(favorite);
        if (null != foundView) {
            selectedView = foundView;
            selectedView.setSelected(true);
        }
    }

    private void init() {
        // In the layout editor neither injection nor the dimension lookup runs, so the bus,
        // tracker and margins stay unset.
        if (isInEditMode()) {
            return;
        }
        ComponentManager.INSTANCE.main().injectFavoriteSection(this);
        setOrientation(LinearLayout.HORIZONTAL);

        Resources resources = getResources();
        itemMarginHorizontal = resources.getDimensionPixelSize(R.dimen.favorites_tray_item_margin_horizontal);
        itemMarginVertical = resources.getDimensionPixelSize(R.dimen.favorites_tray_item_margin_vertical);
    }

    private void addFavoriteButton(final FavoriteLocation favorite) {
        // Inflated without a parent, so the layout root's own params are dropped and the ones
        // built below apply; the root must be a TextFloatingActionButton for the cast to succeed.
        final View view = inflate(getContext(), R.layout.favorites_tray_item, null);

        view.setTag(favorite);
        view.setOnClickListener(this);
        ((TextFloatingActionButton)view).setText(String.valueOf(favorite.order));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Vertical margin above and below, and twice the horizontal margin after each button as
        // the gap to the next.
        params.setMargins(0, itemMarginVertical, itemMarginHorizontal * 2, itemMarginVertical);
        params.gravity = Gravity.CENTER_VERTICAL;
        this.addView(view, params);
    }
}
