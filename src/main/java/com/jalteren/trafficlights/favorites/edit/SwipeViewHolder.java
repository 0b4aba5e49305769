package com.jalteren.trafficlights.favorites.edit;

/**
 * onItemSwipe receives every onChildDraw call, in any action state, so implementations must check
 * the action themselves.
 */
public interface SwipeViewHolder {

    /**
     * Called when the {@link android.support.v7.widget.helper.ItemTouchHelper} first registers an
     * item as being moved or swiped.
     * Implementations should update the item view to indicate it's active state.
     */

    void onItemSelected();


    /**
     * Called when the {@link android.support.v7.widget.helper.ItemTouchHelper} has completed the
     * move or swipe, and the active item
     * state should be cleared.
     */
    void onItemClear();

    /**
     * show delete hint on the the item
     *
     * @param dX     - a delta of a position X
     * @param action an action to be performed
     */
    void onItemSwipe(float dX, int action);
}
