// Stand-in for android-maps-utils' ui.IconGenerator (the served library stays off the class path, its
// resources are not in this build): draws a content view with a text and a background into a marker bitmap.
// The background setter, which the tree names only as a(Drawable), keeps that name.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class IconGenerator {
    private final FrameLayout container;
    private View contentView;
    private TextView textView;

    public IconGenerator(Context context) {
        container = new FrameLayout(context);
        setContentView(new TextView(context));
    }

    /** The view drawn inside the background; its text is set when it is a text view. */
    public void setContentView(View contentView) {
        container.removeAllViews();
        container.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        this.contentView = contentView;
        textView = contentView instanceof TextView ? (TextView) contentView : null;
    }

    public void setTextAppearance(Context context, int resId) {
        if (textView != null) {
            textView.setTextAppearance(context, resId);
        }
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        contentView.setPadding(left, top, right, bottom);
    }

    /** Sets the background. */
    public void a(Drawable background) {
        container.setBackground(background);
    }

    public Bitmap makeIcon(CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.measure(unspecified, unspecified);
        int width = Math.max(1, container.getMeasuredWidth());
        int height = Math.max(1, container.getMeasuredHeight());
        container.layout(0, 0, width, height);
        Bitmap icon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(icon));
        return icon;
    }
}
