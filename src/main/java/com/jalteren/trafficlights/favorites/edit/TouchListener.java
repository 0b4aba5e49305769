/*
 * Starts a drag of its row as soon as a finger goes down on the drag handle, by handing the holder
 * to the adapter's DragStartListener. It returns false for every event, so the touch is not
 * consumed and the view's other touch handling still runs.
 */
package com.jalteren.trafficlights.favorites.edit;

import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;

final class TouchListener implements View.OnTouchListener {

    final FavoriteAdapter adapter;
    final FavoriteAdapter.ViewHolder viewHolder;

    TouchListener(final FavoriteAdapter adapter, final FavoriteAdapter.ViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
            adapter.dragStartListener.onStartDrag(viewHolder);
        }
        return false;
    }
}
