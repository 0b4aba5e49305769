// Stand-in for android-maps-utils' ui.SquareTextView (the served library stays off the class path, its
// resources are not in this build): a text view as wide as it is tall, for cluster counts.
package com.google.maps.android.ui;

import android.content.Context;
import android.widget.TextView;

public class SquareTextView extends TextView {
    public SquareTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int side = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(side, side);
    }
}
