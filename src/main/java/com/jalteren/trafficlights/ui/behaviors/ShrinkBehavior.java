/*
 * Scales a FrameLayout down while a Snackbar overlaps it and restores full size when the Snackbar
 * goes away. The coordinator treats every Snackbar layout as a dependency. On each dependency
 * change, the child is scaled by the share of the Snackbar that is still hidden below the screen
 * edge. Removing the dependency resets the scale to 1.
 */
package com.jalteren.trafficlights.ui.behaviors;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

@SuppressWarnings("RestrictedApi")
public class ShrinkBehavior extends CoordinatorLayout.Behavior<FrameLayout> {

    public ShrinkBehavior() {
        super();
    }

    /**
     * The two-argument constructor lets CoordinatorLayout create this behavior when a layout names
     * it in XML attributes.
     */
    public ShrinkBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(final CoordinatorLayout parent, final FrameLayout child, final View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(final CoordinatorLayout parent, final FrameLayout child,
                     final View dependency) {

        // translationY starts at 0 and only decreases, so it ends as the most negative offset
        // among overlapping Snackbars. For example, a 100 px Snackbar at translation 0 gives -100,
        // and one still sliding in at translation 40 gives -60.
        float translationY = 0.f;
        final List<View> dependencies = parent.getDependencies(child);
        final int sz = dependencies.size();
        for (int i = 0; i < sz; i++) {
            final View view = dependencies.get(i);
            translationY = view instanceof Snackbar.SnackbarLayout && parent.doViewsOverlap(child, view)
                    ? Math.min(translationY, ViewCompat.getTranslationY(view) - view.getHeight())
                    : translationY;
        }

        // With a 100 px dependency and translationY -60, the factor is 1 - 0.6 = 0.4. With no
        // overlapping Snackbar, translationY stays 0 and the factor is 1.
        float factor = 1 - (-translationY / dependency.getHeight());
        child.setScaleX(factor);
        child.setScaleY(factor);

        // Returns false because only the scale changes; the child's size and position stay the
        // same.
        return false;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, FrameLayout child, View dependency) {
        super.onDependentViewRemoved(parent, child, dependency);
        child.setScaleX(1);
        child.setScaleY(1);
    }


}
