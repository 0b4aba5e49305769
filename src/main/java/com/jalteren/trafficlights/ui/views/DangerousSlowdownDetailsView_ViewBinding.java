/*
 * Connects a DangerousSlowdownDetailsView's four TextView fields to the views with matching ids
 * under a source view, and nulls them again on unbind. Binding throws if any id is missing or is
 * not a TextView. A second unbind is rejected.
 */
package com.jalteren.trafficlights.ui.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteren.trafficlights.R;

public class DangerousSlowdownDetailsView_ViewBinding implements Unbinder {
  private DangerousSlowdownDetailsView target;

  public DangerousSlowdownDetailsView_ViewBinding(DangerousSlowdownDetailsView target,
      View source) {
    // The target is kept so unbind can reach it; unbind sets it to null.
    this.target = target;

    // Throws if the view is missing or of the wrong type; the quoted field name appears in that
    // error.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.dangerous_slowdown_title, "field 'titleView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.dangerous_slowdown_time, "field 'timeView'", TextView.class);
    target.detailsText = Utils.findRequiredViewAsType(source, R.id.dangerous_slowdown_details, "field 'detailsText'", TextView.class);
    target.distanceText = Utils.findRequiredViewAsType(source, R.id.dangerous_slowdown_distance, "field 'distanceText'", TextView.class);
  }

  @Override
  public void unbind() {
    DangerousSlowdownDetailsView target = this.target;
    // Binding is one-shot: a second unbind throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.timeView = null;
    target.detailsText = null;
    target.distanceText = null;
  }
}
