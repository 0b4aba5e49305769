/*
 * Shows the favourite-location tray: it reads every stored favourite, hides the tray and shows an
 * empty-state view when there are none, and hands the list to the section view. Once the view
 * exists it injects its dependencies, registers with the Otto bus, and does the first refresh just
 * before the section is first drawn. After that, bus events drive the selection state and the add
 * button. Selecting a favourite fades the crosshair and disables adding, a details-showing event
 * sets both from its flag, and a dismiss event restores them. The add and overflow buttons do
 * nothing but post events back onto the bus.
 */
package com.jalteren.trafficlights.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewTreeObserver;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.di.ComponentManager;
import com.jalteren.trafficlights.events.AuthMarker;
import com.jalteren.trafficlights.events.FavoriteEventHolder;
import com.jalteren.trafficlights.events.MutableBooleanHolder;
import com.jalteren.trafficlights.events.SessionMarker;
import com.jalteren.trafficlights.events.SyncMarker;
import com.jalteren.trafficlights.events.ZendeskModule;
import com.jalteren.trafficlights.favorites.FavoriteLocation;
import com.jalteren.trafficlights.favorites.FavoriteLocationManager;
import com.jalteren.trafficlights.ui.views.FavoriteSection;

import java.util.List;

import javax.inject.Inject;

public class FavoriteLocationsFragment extends ButterKnifeFragment {
    /*@protected*/
    @BindView(R.id.favorite_tray) protected View sectionHolder;
    @BindView(R.id.favorite_section) protected FavoriteSection leftSection;
    @BindView(R.id.overflow_button) protected FloatingActionButton overFlow;
    @BindView(R.id.add_button) protected FloatingActionButton actionButton;
    @BindView(R.id.favorite_empty_state) protected View emptyState;

    /*@injects*/
    @Inject protected FavoriteLocationManager favoriteStore;
    @Inject protected com.squareup.otto.Bus bus;

    /**
     * Gate for onAddButtonClick. It starts true, is cleared by onSelectFavoriteLocation, is set to
     * the inverse of the event flag by onMapItemDetailsShowing, and is set back to true by
     * onDismissFavoriteLocation.
     */
    private boolean addEnabled = true;

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_favorites_tray;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection happens here, not in onAttach, so favoriteStore and bus are null until this
        // line. bus.register(this) must stay after it.
        ComponentManager.INSTANCE.main().injectFavoriteLocations(this);
        bus.register(this);

        // The first refresh runs once, just before the section's first draw. The listener then
        // removes itself so later frames do not query the store again.
        leftSection.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                refreshSections();
                leftSection.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning true lets the pending draw go ahead with the freshly bound favourites.
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Paired with bus.register(this) in onViewCreated. Keep both tied to the view lifecycle.
        bus.unregister(this);
        super.onDestroyView();
    }

    @OnClick(R.id.add_button)
    public void onAddButtonClick() {
        // While a favourite is selected or item details are showing, taps on the add button are
        // ignored and no AuthMarker is posted.
        if (addEnabled) {
            bus.post(new AuthMarker());
        }
    }

    @OnClick(R.id.overflow_button)
    public void onListViewClick() {
        bus.post(new ZendeskModule());
    }

    public final void refreshSections() {
        List<FavoriteLocation> favorites = favoriteStore.getAll();

        // Both visibilities come from the same emptiness check, so exactly one of the tray and the
        // empty state is shown. An empty list gives tray GONE and empty state VISIBLE.
        sectionHolder.setVisibility(favorites.isEmpty() ? View.GONE : View.VISIBLE);
        emptyState.setVisibility(favorites.isEmpty() ?  View.VISIBLE : View.GONE);

        leftSection.setFavorites(favorites);
    }

    @com.squareup.otto.Subscribe
    public void onRefreshFavoriteLocations(SessionMarker event) {
        // SessionMarker is posted by the list screen's saveFavoriteOrder when persistOrder reports
        // true. The section's child views are dropped before it is handed the newly read list.
        leftSection.removeAllViews();
        refreshSections(); // rebind section to new favorites
    }

    @com.squareup.otto.Subscribe
    public void onSelectFavoriteLocation(FavoriteEventHolder eventHolder) {
        leftSection.setSelectedFavorite(eventHolder.favorite);
        // The overflow button is highlighted when the chosen favourite lies beyond what the
        // section can hold. For example, with a max of 4, order 5 highlights it and order 4 does
        // not.
        overFlow.setSelected(eventHolder.favorite.order > leftSection.getMaxItemsCount());
        actionButton.setImageResource(R.drawable.ic_crosshair_faded);
        addEnabled = false;
    }

    @com.squareup.otto.Subscribe
    public void onMapItemDetailsShowing(MutableBooleanHolder eventHolder) {
        leftSection.setSelectedFavorite(null);
        overFlow.setSelected(false);
        // When details are showing (enabled true), adding is disabled and the icon is faded. When
        // enabled is false, adding is allowed and the normal crosshair returns. The selection is
        // cleared in both cases.
        addEnabled = !eventHolder.enabled;
        actionButton.setImageResource(eventHolder.enabled ? R.drawable.ic_crosshair_faded : R.drawable.ic_crosshair);
    }

    @com.squareup.otto.Subscribe
    public void onDismissFavoriteLocation(final SyncMarker marker) {
        leftSection.setSelectedFavorite(null);
        overFlow.setSelected(false);
        actionButton.setImageResource(R.drawable.ic_crosshair);
        addEnabled = true;
    }
}
