package com.jalteren.trafficlights.favorites.edit;

/**
 * List edits driven by SwipeTouchCallback. Positions are adapter positions at the time of the
 * gesture.
 */
public interface ItemTouchAdapter {
    /**
     * @param originalPosition - original position for the item
     * @param newPosition      - position where the item was moved to
     * @return whether the item was successfully moved
     */
    boolean onItemMove(int originalPosition, int newPosition);

    /**
     * @param position - a position of the item that is being deleted
     */
    void onItemDismiss(int position);

    /**
     * @return true if swiping is enabled
     */
    boolean isSwipeEnabled();

}
