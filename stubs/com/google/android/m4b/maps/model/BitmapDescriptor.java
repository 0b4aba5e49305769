// Stand-in for the m4b maps SDK's BitmapDescriptor (a renderer no registry serves): a marker icon, decoded when drawn.
package com.google.android.m4b.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** The icon as a bitmap: the given one, the decoded resource, or a round pin in the hue. */
    Bitmap toBitmap(Resources res) {
        if (bitmap != null) {
            return bitmap;
        }
        if (resourceId != 0) {
            try {
                return BitmapFactory.decodeResource(res, resourceId);
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }
        int size = (int) (24 * res.getDisplayMetrics().density);
        Bitmap pin = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.HSVToColor(new float[]{hue, 1f, 1f}));
        new Canvas(pin).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return pin;
    }
}
