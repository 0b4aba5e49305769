/*
 * Draws a round badge for one payment method: the top compound drawable and a fixed label centered
 * inside a circle. When checked it uses the paid color; when unchecked it uses the unpaid color
 * and adds a diagonal strike. onMeasure computes a square size from the icon and label bounds and
 * caches the icon, text bounds, size and radius. onDraw reads those cached values, so drawing
 * depends on a measure pass having run first. setChecked forces a redraw so the color and strike
 * update.
 */
package com.jalteren.trafficlights.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.trafficlights.R;

/**
 * Parking payment type badge.
 */
public class ParkingPaymentBadgeView extends CheckedTextView {

    /**
     * Filled in onMeasure with the label's bounds under the text paint, then reused by onDraw to
     * center and place the label.
     */
    private final Rect textBounds = new Rect();
    private final Paint paint = new Paint();
    private Drawable icon;
    private int verticalMargin;
    private int verticalPadding;
    private int strokeWidth;
    private int paidColor;
    private int unpaidColor;
    private String label;
    private int radius;
    private int badgeSize;

    public ParkingPaymentBadgeView(Context context) {
        this(context, null);
    }

    public ParkingPaymentBadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParkingPaymentBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ParkingPaymentBadgeView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(context);
    }

    /**
     * Enables drawing; load label, dimensions and colors; set antialias, stroke width, style and color to paint.
     */
    private void init(Context context) {
        setWillNotDraw(false);

        // This label is what onDraw paints, rather than the view's own text, because onDraw never
        // calls the superclass.
        label = context.getResources().getString(R.string.map_items_payment_accepted);
        verticalMargin = context.getResources().getDimensionPixelSize(R.dimen.vertical_margin);
        verticalPadding = context.getResources().getDimensionPixelSize(R.dimen.vertical_padding);
        unpaidColor = CompatUtils.getColor(context, R.color.red300);
        paidColor = CompatUtils.getColor(context, R.color.green500);
        strokeWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.map_items_payment_line_stroke_width);

        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(unpaidColor);
    }

    /**
     * Set width and height to max(badge width, badge height).
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getCompoundDrawables returns left, top, right, bottom, so index 1 is the top drawable.
        // It is cached here for onDraw.
        icon = getCompoundDrawables()[1];
        int iconHeight = icon == null ? 0 : icon.getIntrinsicHeight();
        int iconWidth = icon == null ? 0 : icon.getIntrinsicWidth();

        getPaint().getTextBounds(label, 0, label.length(), textBounds);

        // verticalMargin pads both directions. For a 24x24 icon, 8 px padding, a 60x14 label and a
        // 4 px margin, the height is 24+8+14+8 = 54 and the width is max(24,60)+8 = 68.
        int badgeHeight = iconHeight + verticalPadding + textBounds.height() + 2 * verticalMargin;
        int badgeWidth = Math.max(iconWidth, textBounds.width()) + 2 * verticalMargin;
        // The larger side wins and the measure specs are ignored; with the example values this
        // gives badgeSize 68 and radius 34.
        badgeSize = Math.max(badgeHeight, badgeWidth);

        radius = badgeSize / 2;

        setMeasuredDimension(badgeSize, badgeSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both the circle paint and the text paint take the state color, so the icon-less parts of
        // the badge change together.
        int color = isChecked() ? paidColor : unpaidColor;
        paint.setColor(color);
        getPaint().setColor(color);

        if (icon != null) {
            int iconLeft = radius - icon.getIntrinsicWidth() / 2;
            // The icon's bottom edge sits half the padding below the center; with the example
            // values its top is 34+4-24 = 14.
            int iconTop = radius + verticalPadding / 2 - icon.getIntrinsicHeight();
            canvas.save();
            canvas.translate(iconLeft, iconTop);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            icon.draw(canvas);
            canvas.restore();
        }

        int labelLeft = radius - textBounds.width() / 2;
        // drawText treats y as the baseline, so the label's baseline lands one text height below
        // the icon's bottom, at 34+4+14 = 52 in the example.
        int labelTop = radius + verticalPadding / 2 + textBounds.height();
        canvas.save();
        canvas.translate(labelLeft, labelTop);
        canvas.drawText(label, 0, 0, getPaint());
        canvas.restore();

        // The circle radius is reduced by the full stroke width; a 68 px badge with a 2 px stroke
        // gives 32.
        int radius2 = badgeSize / 2 - strokeWidth;
        canvas.drawCircle(radius, radius, radius2, paint);

        // Screen y grows downward, so the angle 3pi/4 maps to the lower-left point and 7pi/4 to
        // the upper-right.
        if (!isChecked()) {
            // Diagonal across the drawn circle, from angle 3pi/4 to angle 7pi/4
            canvas.drawLine(
                    (int) (radius + radius2 * Math.cos(3 * Math.PI / 4)),
                    (int) (radius + radius2 * Math.sin(3 * Math.PI / 4)),
                    (int) (radius + radius2 * Math.cos(7 * Math.PI / 4)),
                    (int) (radius + radius2 * Math.sin(7 * Math.PI / 4)), paint);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        // Redrawing is needed because the color and the strike are chosen in onDraw from
        // isChecked.
        invalidate();
    }
}
