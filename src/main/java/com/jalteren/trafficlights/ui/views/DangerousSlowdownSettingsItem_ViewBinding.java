/*
 * Connects a DangerousSlowdownSettingsItem's icon, label and switch fields to the views with
 * matching ids under a source view, and nulls them on unbind. Binding throws if an id is missing
 * or has the wrong type. Unbinding twice is rejected.
 */
package com.jalteren.trafficlights.ui.views;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteren.trafficlights.R;

public class DangerousSlowdownSettingsItem_ViewBinding implements Unbinder {
  private DangerousSlowdownSettingsItem target;

  public DangerousSlowdownSettingsItem_ViewBinding(DangerousSlowdownSettingsItem target,
      View source) {
    // The target is kept for unbind, which later sets it to null.
    this.target = target;

    target.iconView = Utils.findRequiredViewAsType(source, R.id.dangerous_slowdown_settings_item_icon, "field 'iconView'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.dangerous_slowdown_settings_item_text, "field 'textView'", TextView.class);
    // The switch must be a SwitchCompat; any other view type throws here, naming the field.
    target.switchView = Utils.findRequiredViewAsType(source, R.id.dangerous_slowdown_settings_item_switch, "field 'switchView'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    DangerousSlowdownSettingsItem target = this.target;
    // Binding is one-shot: a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconView = null;
    target.textView = null;
    target.switchView = null;
  }
}
