/*
 * Supplies a Picasso Target that shows a downloaded camera image in an ImageView. While loading
 * and on failure, it shows a tinted camera icon on a grey background instead. A static
 * CameraManager reference is also held at class level.
 */
package com.jalteren.trafficlights.util;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.jalteren.sdk.CameraManager;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.trafficlights.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public final class CameraImages {

    /**
     * Static and unsynchronized, so it holds one CameraManager for the whole process until it is
     * reassigned.
     */
    public static CameraManager cameraManager;

    /**
     * onBitmapLoaded shows the bitmap; onBitmapFailed and onPrepareLoad both fall back to the same placeholder.
     */
    public static final class CameraImageTarget implements Target {

        private final ImageView imageView;

        /**
         * Picasso keeps targets only weakly, so whoever creates this target must hold a reference
         * to it for the callbacks to arrive.
         */
        public CameraImageTarget(final ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public final void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {

            // Clears the grey placeholder background so it does not show around the fitted bitmap.
            imageView.setBackground(null);
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        @Override
        public final void onBitmapFailed(final Drawable errorDrawable) {

            showPlaceholder();
        }

        @Override
        public final void onPrepareLoad(final Drawable placeHolderDrawable) {
            
            showPlaceholder();
        }

        public final void showPlaceholder() {
            final int backgroundColor = CompatUtils.getColor(imageView.getContext(), R.color.grey200);
            imageView.setBackgroundColor(backgroundColor);

            final int iconColor = CompatUtils.getColor(imageView.getContext(), R.color.grey300);

            // mutate() gives this view its own drawable state, so the color filter does not tint
            // the icon wherever else the shared resource is used.
            final Drawable placeholder = CompatUtils.getDrawable(imageView.getContext(), R.drawable.ic_camera_detail).mutate();
            placeholder.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

            imageView.setImageDrawable(placeholder);
            // CENTER keeps the icon at its intrinsic size rather than scaling it the way the
            // loaded bitmap is scaled.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        }
    }
}
