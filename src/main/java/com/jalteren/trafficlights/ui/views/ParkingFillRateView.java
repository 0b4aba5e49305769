/*
 * Draws a ring around the view's center that shows a fill percentage: an arc in the fill color
 * plus the rest of the ring in the background color, or a whole ring in the full color once the
 * value reaches 100. init loads the colors and stroke width once and configures the shared paint.
 * setFillPercent only stores the value and asks for a redraw after the first layout. onDraw
 * recomputes the center and radius from the current size on every pass, and onMeasure forces a
 * square size so the ring fits.
 */
package com.jalteren.trafficlights.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jalteren.sdk.ui.graphics.ArcUtils;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.trafficlights.R;

/**
 * Parking lot fill rate.
 */
public class ParkingFillRateView extends FrameLayout {

    /**
     * Reused by every onDraw call, which overwrites it with the current center.
     */
    private final PointF center = new PointF(0, 0);
    private final Paint paint = new Paint();
    private int backgroundColor;
    private int fillColor;
    private int strokeWidth;
    /**
     * Stored as given with no clamping; onDraw treats any value of 100 or more as full.
     */
    private int fillPercent;
    private int fullColor;

    public ParkingFillRateView(Context context) {
        this(context, null);
    }

    public ParkingFillRateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParkingFillRateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ParkingFillRateView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Enables drawing; load colors and stroke width; set antialias, stroke width and style to paint.
     */
    private void init(Context context) {
        // A ViewGroup such as FrameLayout skips onDraw by default; clearing this flag makes the
        // ring drawing run.
        setWillNotDraw(false);

        backgroundColor = CompatUtils.getColor(context, R.color.green100);
        fillColor = CompatUtils.getColor(context, R.color.green500);
        fullColor = CompatUtils.getColor(context, R.color.red300);
        strokeWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.map_items_fill_rate_stroke_width);

        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setFillPercent(int fillPercent) {
        this.fillPercent = fillPercent;
        // Before the first layout there is no size to draw with, so the stored value is simply
        // read by the first draw that follows layout.
        if (ViewCompat.isLaidOut(this)) {
            invalidate();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The larger measured side is used for both sides, so a 40x60 result becomes 60x60.
        int dimension = Math.max(getMeasuredWidth(), getMeasuredHeight());

        setMeasuredDimension(dimension, dimension);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The integer division happens before the float conversion, so a width of 61 gives a
        // center of 30, not 30.5.
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        center.set(centerX, centerY);

        float filledAngle = (float) fillPercent * 360f / 100f;
        // The radius is inset by half the stroke so the stroke stays inside the view; for a 60x60
        // view with an 8 px stroke this gives 30 - 4 = 26.
        float radius = Math.min(centerX, centerY) - strokeWidth / 2;
        if (fillPercent >= 100) {
            paint.setColor(fullColor);
            ArcUtils.drawArc(canvas, center, radius, 0, 360, paint);
        } else {
            canvas.save();
            // The canvas is turned by -90 minus the filled angle before both arcs are drawn, so
            // 25% gives -180 degrees. save and restore keep this rotation from affecting any later
            // drawing.
            canvas.rotate(-90 - filledAngle, centerX, centerY);

            // At 0% the filled arc is skipped and only the background ring is drawn.
            if (filledAngle > 0) {
                paint.setColor(fillColor);
                ArcUtils.drawArc(canvas, center, radius, 0, filledAngle, paint);
            }

            // This is the remainder of the circle, drawn from where the filled arc stops; 25%
            // gives a 90 degree filled arc and a 270 degree unfilled arc.
            float unfilledAngle = 360 - filledAngle;

            paint.setColor(backgroundColor);
            ArcUtils.drawArc(canvas, center, radius, filledAngle, unfilledAngle, paint);

            canvas.restore();
        }
    }
}
