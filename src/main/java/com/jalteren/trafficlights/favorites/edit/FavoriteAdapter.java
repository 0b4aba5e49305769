/*
 * Backs the favorites edit list. It loads the sorted favorites once at construction and keeps that
 * list as the source of rows. Users can drag rows to reorder them and swipe or tap to delete them.
 * Moves only mark the order as changed and are written back by persistOrder, which also runs when
 * the adapter is detached. Deletes reach the cache at once. Saving posts a SyncMarker on the bus,
 * or a CacheMarker when the last favorite is deleted. Swiping and drag handles only work while a
 * RecyclerView is attached.
 */
package com.jalteren.trafficlights.favorites.edit;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteren.sdk.ui.DebouncedClickDecorator;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.analytics.AnalyticsTracker;
import com.jalteren.trafficlights.analytics.ModifyStarEvent;
import com.jalteren.trafficlights.databinding.FavoriteListItemBinding;
import com.jalteren.trafficlights.di.ComponentManager;
import com.jalteren.trafficlights.events.CacheMarker;
import com.jalteren.trafficlights.events.SyncMarker;
import com.jalteren.trafficlights.favorites.FavoriteLocation;
import com.jalteren.trafficlights.favorites.FavoriteLocationManager;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public final class FavoriteAdapter extends RecyclerView.Adapter implements ItemTouchAdapter {

    @Inject
    protected FavoriteLocationManager favoriteManager;
    @Inject
    protected dagger.Lazy<AnalyticsTracker> analyticsLazy;
    @Inject
    protected com.squareup.otto.Bus bus;

    final DragStartListener dragStartListener;
    private List<FavoriteLocation> locations;

    /**
     * Set by moves and deletes, and cleared once persistOrder has saved the list.
     */
    private boolean orderChanged;
    /**
     * True between attach and detach. Both swiping and the drag handle depend on it.
     */
    private boolean attached;

    public FavoriteAdapter(final DragStartListener dragStartListener) {
        // Injection must come before getAll, because favoriteManager is null until then.
        ComponentManager.INSTANCE.main().injectFavoritesEditor(this);
        this.dragStartListener = dragStartListener;
        this.locations = favoriteManager.getAll();
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    @Override
    public boolean isSwipeEnabled() {
        return attached;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        attached = true;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Saves any pending reorder before attached is cleared, so leaving the list keeps the new
        // order.
        persistOrder();
        attached = false;
    }

    /**
     * Returns true only when there were unsaved changes. replaceAll stores the favorites
     * renumbered from 1 in the list's current order.
     */
    public boolean persistOrder() {
        if (orderChanged) {

            favoriteManager.replaceAll(locations);
            analyticsLazy.get().track(new ModifyStarEvent("Reorder", -1, favoriteManager.getAll().size()));
            bus.post(new SyncMarker());

            orderChanged = false;

            return true;
        }
        return false;
    }

    @Override
    public boolean onItemMove(int originalPosition, int newPosition) {
        // Adjacent swaps carry the item one step at a time, shifting the items between by one.
        // Moving 0 to 2 in [A,B,C] gives [B,C,A].
        if (originalPosition < newPosition) {
            for (int i = originalPosition; i < newPosition; i++) {
                Collections.swap(locations, i, i + 1);
            }
        } else {
            for (int i = originalPosition; i > newPosition; i--) {
                Collections.swap(locations, i, i - 1);
            }
        }
        orderChanged = true;

        // Only the in-memory list changes here; the cache is updated later by persistOrder.
        notifyItemMoved(originalPosition, newPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // The row leaves the in-memory list and the cache right away, not on the next
        // persistOrder.
        final FavoriteLocation location = locations.remove(position);
        orderChanged = true;

        favoriteManager.remove(location);
        notifyItemRemoved(position);
        // When favorites remain, they are renumbered 1..n at once. orderChanged stays set, so a
        // later persistOrder stores them again and posts another SyncMarker.
        if (locations.isEmpty()) {
            bus.post(new CacheMarker());
        } else {
            favoriteManager.replaceAll(locations);
            bus.post(new SyncMarker());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final FavoriteListItemBinding binding = android.databinding.DataBindingUtil.inflate(layoutInflater, R.layout.view_edit_favorite_list_item, parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final FavoriteLocation item = locations.get(position);
        viewHolder.binding.setFavoriteLocation(item);
        viewHolder.binding.executePendingBindings();

        // A lone favorite, or an adapter not yet attached, shows no drag handle.
        boolean multipleFavorites = attached && locations != null && locations.size() > 1;
        if (multipleFavorites) {
            viewHolder.handleView.setOnTouchListener(new TouchListener(this, viewHolder));
        } else {
            viewHolder.handleView.setVisibility(View.GONE);
        }
        // A new listener is wrapped in the SDK's DebouncedClickDecorator on each bind.
        // DeleteClickListener reads the position at click time, so a rebound holder still deletes
        // its current row.
        DebouncedClickDecorator clickDecorator = new DebouncedClickDecorator(new DeleteClickListener(this, viewHolder));
        viewHolder.deleteButton.setOnClickListener(clickDecorator);
    }

    /**
     * Row holder that looks up its views once and draws the selected and swipe states that
     * SwipeTouchCallback requests.
     */
    static final class ViewHolder extends RecyclerView.ViewHolder implements SwipeViewHolder {

        final TextView nameView;
        final ImageView handleView;
        final ImageButton deleteButton;

        private final int backgroundColor;

        FavoriteListItemBinding binding;

        ViewHolder(FavoriteListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.nameView = (TextView) this.binding.getRoot().findViewById(R.id.text);
            this.handleView = (ImageView) this.binding.getRoot().findViewById(R.id.handle);
            this.deleteButton = (ImageButton) this.binding.getRoot().findViewById(R.id.delete);
            // Resolved once per holder and used as the highlight while the row is selected.
            this.backgroundColor = CompatUtils.getColor(this.binding.getRoot().getContext(), R.color.grey200);
        }

        @Override
        public void onItemSwipe(float dX, int action) {
            if (action == ItemTouchHelper.ACTION_STATE_SWIPE) {
                itemView.setTranslationX(dX);
                // The delete button follows the swipe only while dX is above 0 and below the row
                // width minus the text padding; otherwise it resets to 0. On a 1000 px row with 48
                // px padding and a 150 px button, dX 100 moves it to -100, dX 400 to -150, and dX
                // 960 back to 0.
                int maxDeleteTranslation = itemView.getWidth() - itemView.getResources().getDimensionPixelSize(R.dimen.horizontal_text_padding);
                float toSet = 0f;
                if (dX > 0f && dX < maxDeleteTranslation) {
                    toSet = -Math.min(dX, deleteButton.getWidth());
                }
                deleteButton.setTranslationX(toSet);
            }
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(backgroundColor);
        }

        @Override
        public void onItemClear() {
            // Color 0 is fully transparent, which removes the selection highlight.
            itemView.setBackgroundColor(0);
        }
    }
}
