/*
 * Deletes the row its holder shows when the delete button is tapped. It passes the holder's
 * adapter position to FavoriteAdapter.onItemDismiss, reading the position at click time rather
 * than at bind time.
 */
package com.jalteren.trafficlights.favorites.edit;

import android.view.View;

final class DeleteClickListener implements View.OnClickListener {

    final FavoriteAdapter adapter;
    final FavoriteAdapter.ViewHolder viewHolder;

    DeleteClickListener(final FavoriteAdapter adapter, final FavoriteAdapter.ViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(final View view) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
