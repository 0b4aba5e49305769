/*
 * Binds the five severity rows of DangerousSlowdownsSettingsFragment after the superclass binds
 * the toolbar, and clears them on unbind before delegating to the superclass. Every row is
 * required, so a layout missing any of the five ids makes the constructor throw an error naming
 * the field. A second unbind throws IllegalStateException, because target is nulled on the first
 * call.
 */
package com.jalteren.trafficlights.ui.fragments;

import android.view.View;

import butterknife.internal.Utils;

import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.ui.views.DangerousSlowdownSettingsItem;

public class DangerousSlowdownsSettingsFragment_ViewBinding extends AppDialogFragment_ViewBinding {
  private DangerousSlowdownsSettingsFragment target;

  public DangerousSlowdownsSettingsFragment_ViewBinding(DangerousSlowdownsSettingsFragment target,
      View source) {
    super(target, source);

    this.target = target;

    // Assigns the fragment's protected fields directly, which works because the binding is in the
    // same package. Each lookup also checks that the view is a DangerousSlowdownSettingsItem.
    target.itemSeverity1 = Utils.findRequiredViewAsType(source, R.id.dangerous_slowdown_settings_severity_1, "field 'itemSeverity1'", DangerousSlowdownSettingsItem.class);
    target.itemSeverity2 = Utils.findRequiredViewAsType(source, R.id.dangerous_slowdown_settings_severity_2, "field 'itemSeverity2'", DangerousSlowdownSettingsItem.class);
    target.itemSeverity3 = Utils.findRequiredViewAsType(source, R.id.dangerous_slowdown_settings_severity_3, "field 'itemSeverity3'", DangerousSlowdownSettingsItem.class);
    target.itemSeverity4 = Utils.findRequiredViewAsType(source, R.id.dangerous_slowdown_settings_severity_4, "field 'itemSeverity4'", DangerousSlowdownSettingsItem.class);
    target.itemSeverity5 = Utils.findRequiredViewAsType(source, R.id.dangerous_slowdown_settings_severity_5, "field 'itemSeverity5'", DangerousSlowdownSettingsItem.class);
  }

  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    DangerousSlowdownsSettingsFragment target = this.target;
    this.target = null;

    target.itemSeverity1 = null;
    target.itemSeverity2 = null;
    target.itemSeverity3 = null;
    target.itemSeverity4 = null;
    target.itemSeverity5 = null;

    // Runs after this class's fields are cleared; the superclass then nulls its own target and the
    // toolbar.
    super.unbind();
  }
}
