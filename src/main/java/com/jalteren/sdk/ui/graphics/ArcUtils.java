package com.jalteren.sdk.ui.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Draws arcs of a circle given by its centre and radius.
 */
public final class ArcUtils {
    private ArcUtils() {
    }

    /**
     * Draws the arc from startAngle over sweepAngle degrees (clockwise, 0 at three o'clock) of the
     * circle around center, without joining its ends to the centre.
     */
    public static void drawArc(Canvas canvas, PointF center, float radius, float startAngle, float sweepAngle, Paint paint) {
        RectF oval = new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
        canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
    }
}
