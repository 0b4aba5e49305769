/*
 * Drives swipe-to-delete and drag-to-reorder for the favorites list through ItemTouchHelper. It
 * forwards moves and dismissals to an ItemTouchAdapter and asks it whether swiping is allowed.
 * While a row is swiped toward END, it paints a red strip with a delete icon behind the row and
 * lets the holder move its delete button. Drags use the default drawing, and on API 21 and later
 * the dragged row is raised above its siblings. Elevation state lives in this callback, so only
 * one row can be raised at a time.
 */
package com.jalteren.trafficlights.favorites.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.jalteren.trafficlights.R;

public final class SwipeTouchCallback extends ItemTouchHelper.Callback {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Gap between the row's left edge and the delete icon.
     */
    private final int iconMargin;

    private final ItemTouchAdapter adapter;
    private final Bitmap deleteIcon;
    /**
     * Elevation the dragged row had before it was raised, restored in clearView.
     */
    private float originalElevation;
    /**
     * Set while a row is raised, so onChildDraw raises it only on the first active frame. Without
     * it, the raised elevation would be saved as the original on later frames.
     */
    private boolean swiping;

    public SwipeTouchCallback(Context context, ItemTouchAdapter adapter) {
        this.adapter = adapter;
        this.paint.setColor(ContextCompat.getColor(context, R.color.red500));
        this.deleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_delete_pressed);
        this.iconMargin = context.getResources().getDimensionPixelSize(R.dimen.horizontal_margin);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long press never starts a drag; drags must be started explicitly.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return adapter.isSwipeEnabled();
    }

    @Override
    public float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
        // A drag counts as a move after 10% of the row's size.
        return 0.1f;
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // A swipe dismisses only past 90% of the width, which is 900 px on a 1000 px row.
        return 0.9f;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Rows drag vertically and swipe only toward END, which is rightward in left-to-right
        // layouts.
        final int swipeFlags = ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Rows of different view types never swap places.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The adapter's return value is ignored, and the move is always reported as done.
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Deletion reaches the adapter's list and the cache at once.
        adapter.onItemDismiss(viewHolder.getAdapterPosition());

    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The holder is told on every frame, drag or swipe, and acts only on swipe frames.
        if (viewHolder instanceof SwipeViewHolder) {
            SwipeViewHolder swipeViewHolder = (SwipeViewHolder) viewHolder;
            swipeViewHolder.onItemSwipe(dX, actionState);
        }
        // Swipe frames skip super.onChildDraw, so ItemTouchHelper's default translation is not
        // applied; the holder translates itself in onItemSwipe.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            View itemView = viewHolder.itemView;
            if (dX > 0) {
                c.drawRect(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom(), paint);
                // Centers the icon vertically using integer arithmetic. A 120 px row with top 0
                // and a 48 px icon gives y = 36.
                float y = (float) itemView.getTop() + ((itemView.getBottom() - itemView.getTop()) - deleteIcon.getHeight()) / 2;
                c.drawBitmap(deleteIcon, itemView.getLeft() + iconMargin, y, paint);
            }
        } else {
            if (Build.VERSION.SDK_INT < 21) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            } else {
                // Passing false keeps the default drawing from raising the row itself. Elevation
                // is handled by setDragElevation instead.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, false);
                if (isCurrentlyActive && !swiping) {
                    setDragElevation(recyclerView, viewHolder, true);
                }
            }
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only non-idle states highlight the row. Clearing is left to clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof SwipeViewHolder) {
                SwipeViewHolder swipeViewHolder = (SwipeViewHolder) viewHolder;
                swipeViewHolder.onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof SwipeViewHolder) {
            SwipeViewHolder swipeViewHolder = (SwipeViewHolder) viewHolder;
            swipeViewHolder.onItemClear();
        }
        setDragElevation(recyclerView, viewHolder, false);
    }

    /**
     * Raising saves the current elevation and places the row 8 above the highest visible child;
     * siblings at 2 and 4 give 12. Lowering restores the saved value and clears the flag.
     */
    private void setDragElevation(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, boolean selected) {
        if (selected) {
            originalElevation = ViewCompat.getElevation(viewHolder.itemView);
            float maxElevation = 0f;

            // Find greatest child elevation so we know how far above to place the
            // dragged item.
            int childCount = recyclerView.getLayoutManager().getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getLayoutManager().getChildAt(i);
                float elevation = ViewCompat.getElevation(child);
                if (elevation > maxElevation) {
                    maxElevation = elevation;
                }
            }
            ViewCompat.setElevation(viewHolder.itemView, maxElevation + 8f);
            swiping = true;
        } else {
            ViewCompat.setElevation(viewHolder.itemView, originalElevation);
            originalElevation = 0;
            swiping = false;
        }
    }

}
