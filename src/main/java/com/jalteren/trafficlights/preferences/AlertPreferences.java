/*
 * Reads and writes alert-related map settings in the app's default SharedPreferences. The
 * constructor opens the preferences and a single editor that every write method reuses, and each
 * write applies its change immediately. getAlertFlags folds several per-category stored integers
 * into one bit mask. The show getters fall back to boolean resources when a key has never been
 * stored.
 */
package com.jalteren.trafficlights.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.squareup.otto.Bus;
import com.jalteren.sdk.utils.Flags;
import com.jalteren.trafficlights.R;

import javax.inject.Inject;

/**
 * This class encapsulates reading and writing data in default shared preferences
 */
public final class AlertPreferences {

    protected Context context;

    protected Bus settingsBus;

    protected SharedPreferences preferences;

    protected SharedPreferences.Editor editor;

    /**
     * The lint suppression covers calling edit() here without committing it. The editor lives as
     * long as this object, and each write calls apply() itself.
     */
    @Inject
    @SuppressLint("CommitPrefEdits")
    public AlertPreferences(final Context context, final Bus settingsBus) {
        this.context = context;
        this.settingsBus = settingsBus;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.editor = preferences.edit();
    }

    /**
     * Each category is read as a stored int and tested through Flags, and each set category turns
     * on fixed bits. Example: with only incidents and police on, the result is 8 | 32 = 40. With
     * area alerts alone, bits 7 and 8 give 384. With every category off, the result is 0.
     */
    public final int getAlertFlags() {
        int alertFlags = 0;
        final boolean showAll = readFlag("default_preference_map_alert_settings_hazard", 1);
        final boolean incidents = readFlag("default_preference_map_alert_settings_accident", 1);
        // Construction is the one category whose stored default is 0 instead of 1.
        final boolean roadworks = readFlag("default_preference_map_alert_settings_construction", 0);
        final boolean events = readFlag("default_preference_map_alert_settings_event", 1);
        final boolean trafficLevels = readFlag("default_preference_map_alert_settings_congestion", 1);
        final boolean police = readFlag("default_preference_map_alert_settings_police", 1);
        final boolean areaAlerts = readFlag("default_preference_map_alert_settings_closure", 1);
        if (showAll || incidents || roadworks || events || trafficLevels || police || areaAlerts) {
            if (incidents) {
                alertFlags = (alertFlags | 1 << 3);
            }
            if (roadworks) {
                alertFlags = (alertFlags | 1);
            }
            if (events) {
                alertFlags = (alertFlags | 1 << 1);
            }
            if (trafficLevels) {
                alertFlags = (alertFlags | 1 << 2);
            }
            if (police) {
                alertFlags = (alertFlags | 1 << 5);
            }
            if (showAll) {
                alertFlags = (alertFlags | 1 << 6);
            }
            if (areaAlerts) {
                // Area alerts map to two bits at once, 128 and 256.
                alertFlags = (alertFlags | 1 << 7);
                alertFlags = (alertFlags | 1 << 8);
            }

        }
        return alertFlags;
    }

    /**
     * A stored boolean takes precedence. When the key is absent, the R.bool.show_cameras resource
     * supplies the default, so the default can vary by resource configuration. The parking and
     * slowdown getters below follow the same pattern.
     */
    public final boolean getShowCameras() {
        return readBoolean("default_preference_map_alert_settings_camera", context.getResources()
                .getBoolean(R.bool.show_cameras));
    }

    public final boolean getShowParking() {
        return readBoolean("default_preference_map_alert_settings_parking", context.getResources()
                .getBoolean(R.bool.show_parking));
    }

    public final boolean getShowSlowdowns() {
        return readBoolean("default_preference_map_alert_settings_slowdowns", context.getResources()
                .getBoolean(R.bool.show_slowdowns));
    }

    /**
     * Returns the stored severity mask wrapped in Flags, or 30 when the key has never been
     * written. setSlowdownSeverity stores flags.get() back under the same key.
     */
    public final Flags getSlowdownSeverity() {

        final int mask = readInt("default_preference_map_alert_settings_slowdowns_severity", 30);

        return new Flags(mask);
    }

    public final void setSlowdownSeverity(final Flags flags) {
        writeInt("default_preference_map_alert_settings_slowdowns_severity", flags.get());
    }

    /**
     * Wraps the stored int, or the given default, in Flags and reports whether isOn(1) holds for
     * it.
     */
    private boolean readFlag(final String key, final int defaultFlag) {
        return new Flags(readInt(key, defaultFlag)).isOn(1);
    }

    private boolean readBoolean(final String key, final boolean defaultBoolean) {
        return this.preferences.getBoolean(key, defaultBoolean);
    }

    /**
     * apply() updates the in-memory preferences at once and persists them to disk asynchronously,
     * so a following read sees the new value.
     */
    public final void writeBoolean(final String key, final boolean value) {
        this.editor.putBoolean(key, value);
        this.editor.apply();
    }

    public final int readInt(final String key, final int defaultInteger) {
        return this.preferences.getInt(key, defaultInteger);
    }

    public final void writeInt(final String key, final int value) {
        this.editor.putInt(key, value);
        this.editor.apply();
    }
}
