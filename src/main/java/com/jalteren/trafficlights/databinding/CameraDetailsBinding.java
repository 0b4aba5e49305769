package com.jalteren.trafficlights.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.jalteren.sdk.CameraManager;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.model.Camera;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.util.CameraImages;
import com.jalteren.trafficlights.ui.views.CameraDetailsView;

public final class CameraDetailsBinding extends ViewDataBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  public final TextView copyrightNotice;
  /**
   * Bit 1 marks a new camera and bit 2 a full rebind; bits 4 and 8 are only ever added to the
   * local copy inside executeBindings.
   */
  private long dirtyFlags;
  private final CameraDetailsView detailsView;
  public final ImageView cameraImage;
  public final TextView cameraName;
  private Camera camera;

  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  private CameraDetailsBinding(android.databinding.DataBindingComponent bindingComponent,final View root) {
    super(bindingComponent, root, 0);
    this.dirtyFlags = -1L;
    // Both lookup tables are null, so the four slots are filled only from the binding tags in the
    // layout: slot 0 is the root, 1 the name, 2 the image and 3 the notice.
    final Object[] t = mapBindings(bindingComponent, root,  4, sIncludes, sViewsWithIds);
    this.copyrightNotice = (TextView) t[3];
    // Clearing the binding tag once the view is captured leaves the view's tag free for other
    // uses, such as the Picasso target set later on the image.
    this.copyrightNotice.setTag(null);
    this.detailsView = (CameraDetailsView) t[0];
    this.detailsView.setTag(null);
    this.cameraImage = (ImageView) t[2];
    this.cameraImage.setTag(null);
    this.cameraName = (TextView) t[1];
    this.cameraName.setTag(null);
    setRootTag(root);
    // rebind dirty flags
    synchronized(this) {
      // Bit 2 makes the first pass write every view even if no camera is ever set.
      this.dirtyFlags = 2;
    }
    requestRebind();
  }
  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
      // This is true from any setter or invalidateAll call until the next executeBindings clears
      // the flags.
      return this.dirtyFlags != 0;
    }
  }
  @Override
  public final void invalidateAll() {
    synchronized(this) {
      this.dirtyFlags = 2;
    }
    requestRebind();
  }
  @Override
  public final boolean setVariable(final int variableId, final Object variable) {
    // Any other id returns false, so the caller learns that this binding has no such variable.
    if (variableId == 1) {
      setCamera((Camera) variable);
      return true;
    }
    return false;
  }
  @Override
  protected final boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
    return false;
  }
  public final void setCamera(final Camera camera) {
    this.camera = camera;
    // This lock is shared with the read-and-clear in executeBindings(), so a camera set during a pass stays
    // marked for the next one. For example, setting a camera before the first pass gives flags 2|1
    // = 3.
    synchronized(this) {
      this.dirtyFlags |= 1;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }
  @Override
  protected final void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      // Copying and zeroing the flags in one locked step means a setter racing with this pass
      // leaves its bit set for the following pass instead of losing it.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    // field element declarations
    final Camera camera = this.camera;
    String copyrightNotice_0 = null;
    Camera.License license = null;
    boolean cameraLicense = false;
    String cameraName = null;
    // Either bit 1 or bit 2 selects this branch; a null camera leaves license and name null, so
    // the branch adds bit 4.
    if ((dirtyFlags & 3) != 0) {

        if (camera != null) {
          license = camera.getLicense();
          cameraName = camera.getName();
        }

        cameraLicense = license != null;
        // 8: the camera has a license, 4: it has none
        if (cameraLicense) {
          dirtyFlags |= 8;
        } else {
          dirtyFlags |= 4;
        }
    }

    // For a licensed camera set before the first pass, the flags are 3 | 8 = 11, so the notice is
    // read here.
    if ((dirtyFlags & 8) != 0 && license != null) {
        copyrightNotice_0 = license.getCopyrightNotice();
    }

    // When there is no license the notice is forced to null, which also clears any notice shown
    // for a previous camera.
    if ((dirtyFlags & 3) != 0) {

        if(!cameraLicense) {
            copyrightNotice_0 = null;
        }
    } else {
        copyrightNotice_0 = null;
    }

    if ((dirtyFlags & 3) != 0) {
      android.databinding.adapters.TextViewBindingAdapter.setText(this.copyrightNotice, copyrightNotice_0);
      final ImageView cameraImage = this.cameraImage;
      final CameraManager.CameraImageOptions options = new CameraManager.CameraImageOptions(camera);
      // The manager is fetched from JalterenCore once and then kept in a static field that every
      // binding shares.
      if (CameraImages.cameraManager == null) {
        CameraImages.cameraManager = JalterenCore.getCameraManager();
      }
      final String cameraUrl = CameraImages.cameraManager.getCameraUrl(options);
      final CameraImages.CameraImageTarget target = new CameraImages.CameraImageTarget(cameraImage);
      // A null or empty URL shows the placeholder and starts no network request.
      if (TextUtils.isEmpty(cameraUrl)) {
        target.showPlaceholder();
      } else {
        // load the snapshot into the target in RGB_565
        cameraImage.setTag(R.id.tag_picasso_target, target);
        final RequestCreator request = Picasso.with(cameraImage.getContext()).load(cameraUrl);
        // RGB_565 takes 2 bytes per pixel rather than 4, which halves the bitmap's memory at the
        // cost of alpha.
        request.config(Bitmap.Config.RGB_565);
        request.into(target);
      }
      cameraImage.setContentDescription(camera.getName());
      android.databinding.adapters.TextViewBindingAdapter.setText(this.cameraName, cameraName);
    }
  }
  public static CameraDetailsBinding bind(final View view) {
    // This uses the component that DataBindingUtil holds as the default.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  public static CameraDetailsBinding bind(final View view, final android.databinding.DataBindingComponent bindingComponent) {
    // The view must carry the layout's root tag, and any other view throws before a binding is
    // made.
    if (!"layout/view_camera_details_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new CameraDetailsBinding(bindingComponent, view);
  }
}
