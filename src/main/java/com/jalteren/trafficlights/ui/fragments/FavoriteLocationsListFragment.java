/*
 * Shows every stored favourite in a full-screen list that has a browse mode and an edit mode. In
 * browse mode an inner adapter binds each row. Tapping a row records an analytics event, closes
 * the screen, and posts the chosen favourite on the bus for the tray to select. The edit button
 * slides the list out, swaps in an editing adapter driven by an ItemTouchHelper for drag and
 * swipe, and slides it back in, and the same button switches back. Leaving edit mode, closing, and
 * destroying the view each persist the order and post SessionMarker when persistOrder returns
 * true.
 */
package com.jalteren.trafficlights.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.analytics.AnalyticsTracker;
import com.jalteren.trafficlights.analytics.StarViewEvent;
import com.jalteren.trafficlights.databinding.FavoriteItemBinding;
import com.jalteren.trafficlights.di.ComponentManager;
import com.jalteren.trafficlights.events.CacheMarker;
import com.jalteren.trafficlights.events.FavoriteEventHolder;
import com.jalteren.trafficlights.events.FavoriteHolder;
import com.jalteren.trafficlights.events.SessionMarker;
import com.jalteren.trafficlights.favorites.FavoriteLocation;
import com.jalteren.trafficlights.favorites.FavoriteLocationManager;
import com.jalteren.trafficlights.favorites.edit.DragStartListener;
import com.jalteren.trafficlights.favorites.edit.SwipeTouchCallback;

import java.util.List;

import javax.inject.Inject;

public class FavoriteLocationsListFragment extends ButterKnifeFragment implements View.OnClickListener, DragStartListener {
    /*protected*/
    @BindView(R.id.favorites_list) protected RecyclerView list;
    @BindView(R.id.edit_button) protected TextView editButton;

    /*@inject*/
    @Inject protected dagger.Lazy<FavoriteLocationManager> favoritesProvider;
    @Inject protected dagger.Lazy<AnalyticsTracker> trackerProvider;
    @Inject protected com.squareup.otto.Bus bus;


    private ItemTouchHelper touchHelper;
    /**
     * Created in onViewCreated and kept for the view's life. saveFavoriteOrder reads it on every
     * close and teardown, so it must exist before either happens.
     */
    private com.jalteren.trafficlights.favorites.edit.FavoriteAdapter editor;

    /**
     * 1 means browse, 0 means edit, and 2 means closing. Starting at 1 makes the first edit tap
     * switch to edit mode.
     */
    private int mode = 1;

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_favorite_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Injection happens here rather than in onViewCreated, so favoritesProvider is already set
        // when onViewCreated builds the first adapter. Registration is undone in onDestroyView.
        ComponentManager.INSTANCE.main().injectFavoriteLocationsList(this);
        bus.register(this);

        // A tap on the root, outside any row, closes the screen. Row taps go to onClick instead.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFragment();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The touch helper is attached to the list now, driven by the editor's callbacks, while
        // the list itself starts on the browse adapter.
        editor = new com.jalteren.trafficlights.favorites.edit.FavoriteAdapter(FavoriteLocationsListFragment.this);
        SwipeTouchCallback swipeTouchCallback = new SwipeTouchCallback(getContext(), editor);
        touchHelper = new ItemTouchHelper(swipeTouchCallback);
        touchHelper.attachToRecyclerView(list);

        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        list.setAdapter(new FavoriteAdapter(favoritesProvider.get().getAll()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bus.unregister(this);

        // The order is persisted on every view teardown, not only through closeFragment, so a back
        // press also keeps a reorder.
        saveFavoriteOrder();
    }

    @Override
    public void onClick(View v) {
        // The screen is closed before the selection is posted, and
        // FavoriteLocationsFragment.onSelectFavoriteLocation receives the event.
        trackerProvider.get().track(new StarViewEvent("ListView"));
        closeFragment();

        // The tag is set to the row's FavoriteLocation in onBindViewHolder, and this cast depends
        // on that.
        FavoriteLocation favorite = (FavoriteLocation) v.getTag();
        bus.post(new FavoriteEventHolder(favorite));
    }

    @Override
    public final void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    @OnClick(R.id.edit_button)
    public void onEditClick(View view) {
        // Toggles between 1 and 0: browse goes to edit, and edit or closing goes to browse.
        setMode(this.mode == 1 ? 0 : 1);
    }

    @com.squareup.otto.Subscribe
    public void onFavoriteListIsEmpty(CacheMarker event) {
        // An empty-list event closes the screen through mode 2.
        setMode(2);
    }

    @com.squareup.otto.Subscribe
    public void onFavoriteLocationUpdated(FavoriteHolder event) {
        // Redraws whichever adapter is current, either the browse adapter or the editor.
        list.getAdapter().notifyDataSetChanged();
    }

    /*protected*/
    protected final void closeFragment() {
        // The order is saved before the back stack is popped. When the fragment has no activity,
        // only the save runs.
        saveFavoriteOrder();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    /*private*/
    private void saveFavoriteOrder() {
        // The tray listens for SessionMarker and rebuilds its section, so the event is posted only
        // when persistOrder returns true.
        boolean shouldRefreshView = editor.persistOrder();
        if (shouldRefreshView) {
            bus.post(new SessionMarker());
        }
    }

    private void setMode(int newMode) {
        mode = newMode;

        switch (newMode) {
            case 0: {
                editButton.setText(R.string.done);

                // Entering edit mode slides the list out and swaps in the editor only in
                // onAnimationEnd, so the old rows stay visible while they leave. The list then
                // slides back in.
                Animation animation = AnimationUtils.makeOutAnimation(getContext(), true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) { }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        list.setAdapter(editor);

                        Animation inAnim = AnimationUtils.makeInAnimation(getContext(), true);
                        list.startAnimation(inAnim);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) { }
                });
                list.startAnimation(animation);
                break;
            }
            case 1: {
                // The order is saved before leaving edit mode, and the browse adapter is rebuilt
                // from getAll after the out-animation so it reads the saved order.
                saveFavoriteOrder();
                editButton.setText(R.string.edit);

                Animation animation = AnimationUtils.makeOutAnimation(getContext(), false);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) { }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        list.setAdapter(new FavoriteAdapter(favoritesProvider.get().getAll()));

                        Animation inAnim = AnimationUtils.makeInAnimation(getContext(), false);
                        list.startAnimation(inAnim);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) { }
                });
                list.startAnimation(animation);
                break;
            }
            // Mode 2 closes the screen without touching the button text.
            case 2: closeFragment(); break;
        }
    }

    /*class*/
    final class FavoriteAdapter extends RecyclerView.Adapter {
        /**
         * Holds the list given at construction. A new FavoriteAdapter is built whenever the stored
         * favourites must be read again.
         */
        private List<FavoriteLocation> items;

        public FavoriteAdapter(List<FavoriteLocation> favorites) {
            this.items = favorites;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            FavoriteItemBinding itemBinding = (FavoriteItemBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.view_item_favorite_list_item, parent, false);
            return new ItemViewHolder(itemBinding);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            FavoriteLocation favoriteLocation = items.get(position);
            itemViewHolder.binding.setFavoriteLocation(favoriteLocation);
            // Every row shares the fragment as its click listener, and the tag set next tells
            // onClick which favourite was tapped.
            itemViewHolder.binding.getRoot().setOnClickListener(FavoriteLocationsListFragment.this);
            itemViewHolder.binding.getRoot().setTag(favoriteLocation);
            // Applies the binding immediately rather than on the next frame, so a recycled row
            // does not briefly show its previous favourite.
            itemViewHolder.binding.executePendingBindings();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public final class ItemViewHolder extends RecyclerView.ViewHolder {
            FavoriteItemBinding binding;

            public ItemViewHolder(FavoriteItemBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
