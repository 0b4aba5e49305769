/*
 * Details view for a Camera. It fills its layout through data binding each time an item is set.
 */
package com.jalteren.trafficlights.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.jalteren.sdk.model.Camera;
import com.jalteren.trafficlights.databinding.CameraDetailsBinding;

public class CameraDetailsView extends DetailsView<Camera> {
    public CameraDetailsView(Context context) {
        super(context);
    }

    public CameraDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CameraDetailsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void setItem(Object object) {
        // An object that is not a Camera throws ClassCastException before the view changes.
        Camera item = (Camera) object;

        super.setItem(item);

        // bind(this) attaches to this view's existing children, so the layout must already contain
        // the camera details binding's views.
        CameraDetailsBinding binding = CameraDetailsBinding.bind(this);
        binding.setCamera(item);
    }
}
