package com.jalteren.trafficlights.favorites.edit;

import android.support.v7.widget.RecyclerView;

/**
 * Lets a row start its own drag, since long-press dragging is switched off in SwipeTouchCallback.
 */
public interface DragStartListener {
    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
