/*
 * Shows a full-screen dialog with five checkable rows, each tied to one bit of a severity flag set
 * read from AlertPreferences. Every change flips that row's bit and writes the whole set back at
 * once. When the view is destroyed, the stored show-slowdowns setting and severity bits are posted
 * on the Otto bus, and an analytics event is tracked. Dependencies are injected in onViewCreated,
 * so the injected fields are null before that point.
 */
package com.jalteren.trafficlights.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import butterknife.BindView;

import com.squareup.otto.Bus;
import com.jalteren.sdk.utils.Flags;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.analytics.AnalyticsTracker;
import com.jalteren.trafficlights.analytics.SlowdownsEvent;
import com.jalteren.trafficlights.events.BoolIntHolder;
import com.jalteren.trafficlights.di.ComponentManager;
import com.jalteren.trafficlights.preferences.AlertPreferences;
import com.jalteren.trafficlights.ui.views.DangerousSlowdownSettingsItem;

import dagger.Lazy;

import javax.inject.Inject;

public class DangerousSlowdownsSettingsFragment extends AppDialogFragment {

    /**
     * showSettings uses this tag to find and replace an open instance and to show the new one.
     */
    private static final String TAG = DangerousSlowdownsSettingsFragment.class.getCanonicalName();

    @Inject protected AlertPreferences settingsStore;
    @Inject protected Bus eventBus;
    /**
     * Lazy defers building the tracker until get() is first called in onDestroyView.
     */
    @Inject protected Lazy<AnalyticsTracker> trackerProvider;

    @SuppressWarnings("CanBeFinal")
    @BindView(R.id.dangerous_slowdown_settings_severity_1) protected DangerousSlowdownSettingsItem itemSeverity1;
    @SuppressWarnings("CanBeFinal")
    @BindView(R.id.dangerous_slowdown_settings_severity_2) protected DangerousSlowdownSettingsItem itemSeverity2;
    @SuppressWarnings("CanBeFinal")
    @BindView(R.id.dangerous_slowdown_settings_severity_3) protected DangerousSlowdownSettingsItem itemSeverity3;
    @SuppressWarnings("CanBeFinal")
    @BindView(R.id.dangerous_slowdown_settings_severity_4) protected DangerousSlowdownSettingsItem itemSeverity4;
    @SuppressWarnings("CanBeFinal")
    @BindView(R.id.dangerous_slowdown_settings_severity_5) protected DangerousSlowdownSettingsItem itemSeverity5;

    private Flags flags;

    public static void showSettings(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(TAG);
        if (f != null && f instanceof DialogFragment) {
            ((DialogFragment) f).dismiss();
        }

        FragmentTransaction ft = fm.beginTransaction();
        DangerousSlowdownsSettingsFragment fragment = (DangerousSlowdownsSettingsFragment) DangerousSlowdownsSettingsFragment.instantiate(
                activity,
                DangerousSlowdownsSettingsFragment.class.getName());
        fragment.show(ft, TAG);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_dangerous_slowdowns_settings;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Injection must happen before settingsStore is read on the next lines. onDestroyView also
        // relies on it.
        ComponentManager.INSTANCE.main().injectSlowdownsSettings(this);

        // read saved flags
        flags = settingsStore.getSlowdownSeverity();

        if (toolbar != null) {
            toolbar.setTitle(R.string.drawer_slowdowns);
        }
        // One listener serves all five rows, and item.getValue gives the row's bit. For example,
        // with saved bits 1 and 4 on, unchecking the row with value 4 leaves only 1, and the set
        // is saved at once.
        DangerousSlowdownSettingsItem.ItemCheckedListener listener = new DangerousSlowdownSettingsItem.ItemCheckedListener() {
            @Override
            public void onItemCheckedChanged(DangerousSlowdownSettingsItem item) {
                if (item.isChecked()) {
                    flags.turnOn(item.getValue());
                } else {
                    flags.turnOff(item.getValue());
                }

                // store flags in settings
                settingsStore.setSlowdownSeverity(flags);
            }
        };
        // The values 1, 2, 4, 8 and 16 give each row its own bit. setChecked runs before the
        // listener is attached, so restoring the saved state does not pass through the listener
        // and rewrite preferences.
        itemSeverity1.setValue(1);
        itemSeverity1.setChecked(flags.isOn(1));
        itemSeverity1.setOnCheckedChangedListener(listener);

        itemSeverity2.setValue(2);
        itemSeverity2.setChecked(flags.isOn(2));
        itemSeverity2.setOnCheckedChangedListener(listener);

        itemSeverity3.setValue(4);
        itemSeverity3.setChecked(flags.isOn(4));
        itemSeverity3.setOnCheckedChangedListener(listener);

        itemSeverity4.setValue(8);
        itemSeverity4.setChecked(flags.isOn(8));
        itemSeverity4.setOnCheckedChangedListener(listener);

        itemSeverity5.setValue(16);
        itemSeverity5.setChecked(flags.isOn(16));
        itemSeverity5.setOnCheckedChangedListener(listener);
    }

    @Override
    public void onDestroyView() {
        // Reads both values back from the store, so the event and analytics reflect what was
        // saved. This runs before super, because super unbinds the views.
        boolean showSlowdowns = settingsStore.getShowSlowdowns();
        Flags flags = settingsStore.getSlowdownSeverity();
        eventBus.post(new BoolIntHolder(showSlowdowns, flags.get()));
        trackerProvider.get().track(new SlowdownsEvent(settingsStore));
        super.onDestroyView();
    }
}
