/*
 * Touch handling shares state across callbacks. A down event stores the start point in touchDownX
 * and touchDownY, onOverScrolled records in clampedY whether the last scroll was stopped at an
 * edge, and move events compare against both to decide whether to release the gesture. Up and
 * cancel clear the clamp flag so the next gesture starts fresh.
 */
package com.jalteren.trafficlights.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * Customization of ScrollView: calls its click listener on touch down and lets the parent
 * intercept touch events once the view is swiped sideways or was overscrolled vertically.
 */
public class SwipableScrollView extends ScrollView {
    private int touchSlop;
    private boolean clampedY = false;
    private float touchDownX;
    private float touchDownY;

    public SwipableScrollView(Context context) {
        this(context, null);
    }

    public SwipableScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The slop is the platform's density-scaled distance a finger may move before it counts as
        // a drag.
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwipableScrollView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // The flag is stored before delegating, so the next ACTION_MOVE in onTouchEvent sees
        // whether this scroll hit the top or bottom.
        this.clampedY = clampedY;
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles every event first, so scrolling still runs on moves where this
        // method then returns false.
        boolean result = super.onTouchEvent(event);

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                // Each gesture starts with the parent barred from intercepting, so the scroll view
                // owns the gesture until a move releases it.
                getParent().requestDisallowInterceptTouchEvent(true);
                touchDownX = event.getX(0);
                touchDownY = event.getY(0);
                // The click listener fires on every touch down, including ones that go on to
                // become scrolls or swipes.
                callOnClick();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                clampedY = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float initialX = touchDownX;
                float initialY = touchDownY;

                float dX = Math.abs(initialX - event.getX(0));
                float dY = Math.abs(initialY - event.getY(0));

                // With a slop of 16 px, moving 20 px sideways and 5 px vertically is a swipe,
                // while 20 px sideways and 16 px vertically is not.
                boolean swipe = dX >= touchSlop && dY < touchSlop;

                if (clampedY || swipe) {
                    // Allowing interception again and returning false lets the parent take over
                    // the rest of the gesture.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            }
        }

        return result;
    }
}
