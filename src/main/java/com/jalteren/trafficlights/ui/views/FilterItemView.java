/*
 * A text view that shows an icon drawn on a colored circle and switches between a selected and an
 * unselected look as its drawable state changes. readAttributes builds both looks once from the
 * icon resource given in XML, each through createIconDrawable, and reads whether the icon sits
 * above or before the text. drawableStateChanged then picks one of the two prebuilt drawables and
 * installs it as a compound drawable only when it differs from the one already shown.
 */
package com.jalteren.trafficlights.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.trafficlights.R;

public class FilterItemView extends TextView {

    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;
    private Drawable currentDrawable;
    private boolean iconOnTop;

    public FilterItemView(final Context context) {
        this(context, null);
    }

    public FilterItemView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterItemView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.readAttributes(context, attrs);
    }

    @TargetApi(21)
    public FilterItemView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.readAttributes(context, attrs);
    }

    private void readAttributes(final Context context, final AttributeSet attrs) {

        // When the view is created from code with no attributes, no icons are built, so both
        // drawables stay null and no icon is shown.
        if (null == attrs) {
            return;
        }
        final TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FilterItemView, 0, 0);
        try {
            // Index 0 of the styleable is the icon resource and index 1 the placement; a placement
            // of 1, also the default when absent, puts the icon on top, and any other value puts
            // it at the start.
            int drawableId = array.getResourceId(0, 0);
            this.selectedDrawable = this.createIconDrawable(drawableId, true);
            this.unselectedDrawable = this.createIconDrawable(drawableId, false);
            this.iconOnTop = 1 == array.getInt(1, 1);
        } finally {
            // The TypedArray is recycled even if building a drawable throws.
            array.recycle();
        }
    }

    private Drawable createIconDrawable(final int resId, boolean enabled) {

        Drawable drawable = CompatUtils.getDrawable(this.getContext(), resId);
        if (false == enabled) {
            // Icon color for the unselected state
            int tintColor = CompatUtils.getColor(this.getContext(), R.color.filter_icon_tint_unselected);
            // mutate gives this drawable its own state, so the tint does not reach other users of
            // the same icon resource; SRC_ATOP recolors only the icon's opaque pixels.
            drawable = drawable.mutate();
            drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }

        int partSize = getResources().getDimensionPixelSize(R.dimen.filter_circle_icon_size);

        // The circle's intrinsic size is the dimension set here, and the centering insets below
        // rely on it.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setSize(partSize, partSize);
        int backgroundResId = enabled ? R.color.filter_icon_background_selected :
                R.color.filter_icon_background_unselected;
        shape.setColor(CompatUtils.getColor(this.getContext(), backgroundResId));

        // For the zOrder.
        Drawable[] arrayDrawables = {shape, drawable};
        LayerDrawable usToggleDrawableIcon = new LayerDrawable(arrayDrawables);
        // center the icon inside the circle
        int dx = (shape.getIntrinsicWidth() - drawable.getIntrinsicWidth()) / 2;
        int dy = (shape.getIntrinsicHeight() - drawable.getIntrinsicHeight()) / 2;
        // A 48 px circle and a 24 px icon give dx = dy = 12, so the icon layer is inset 12 px on
        // every side; an icon larger than the circle gives negative insets.
        usToggleDrawableIcon.setLayerInset(1, dx, dy, dx, dy);
        return usToggleDrawableIcon;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        boolean isSelected = false;
        boolean isPressed = false;

        Drawable targetDrawable;
        // Only the selected and pressed flags matter; every other state is ignored.
        for (final int state : this.getDrawableState()) {
            switch (state) {
                case android.R.attr.state_selected:
                    isSelected = true;
                    break;
                case android.R.attr.state_pressed:
                    isPressed = true;
                    break;
            }
        }

        // While pressed the view shows the opposite of its selection as touch feedback: selected
        // and pressed shows the unselected icon, pressed alone shows the selected one.
        if (isSelected && isPressed) {
            targetDrawable = this.unselectedDrawable;
        } else if (isSelected) {
            targetDrawable = this.selectedDrawable;
        } else if (isPressed) {
            targetDrawable = this.selectedDrawable;
        } else {
            targetDrawable = this.unselectedDrawable;
        }
        // Identity comparison against the two prebuilt instances skips resetting the compound
        // drawables, and the relayout that follows, when a state change leaves the icon unchanged.
        if (this.currentDrawable != targetDrawable) {
            if (this.iconOnTop) {
                this.setCompoundDrawablesRelativeWithIntrinsicBounds(null, targetDrawable, null, null);
            } else {
                this.setCompoundDrawablesRelativeWithIntrinsicBounds(targetDrawable, null, null, null);
            }
            this.currentDrawable = targetDrawable;
        }
    }
}
