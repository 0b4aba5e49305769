package com.jalteren.trafficlights.util;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.c.b.ac;
import com.jalteren.sdk.CameraManager;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.trafficlights.R;

public final class CameraImages {

    /**
     * Static and mutable, so any assignment is seen by every user of this class.
     */
    public static CameraManager cameraManager;

    /**
     * a(Bitmap) shows the bitmap; a() and b() both fall back to the same placeholder.
     */
    public static final class CameraImageTarget implements ac {

        private final ImageView imageView;

        public CameraImageTarget(final ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public final void a(final Bitmap bitmap) {

            // Removes the grey placeholder background so it does not show around a fitted bitmap.
            imageView.setBackground(null);
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        @Override
        public final void a() {

            showPlaceholder();
        }

        @Override
        public final void b() {
            
            showPlaceholder();
        }

        public final void showPlaceholder() {
            final int backgroundColor = CompatUtils.getColor(imageView.getContext(), R.color.grey200);
            imageView.setBackgroundColor(backgroundColor);

            final int iconColor = CompatUtils.getColor(imageView.getContext(), R.color.grey300);

            // mutate() stops the tint from leaking into other users of the shared drawable state.
            final Drawable placeholder = CompatUtils.getDrawable(imageView.getContext(), R.drawable.ic_camera_detail).mutate();
            placeholder.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

            imageView.setImageDrawable(placeholder);
            // CENTER draws the icon at its own size instead of stretching it.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        }
    }
}
