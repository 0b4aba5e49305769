/*
 * Decides whether MainActivity shows the FrueFragment, using a boolean "show_frue" preference that
 * defaults to true. Each resume shows the fragment only if location permissions are granted and
 * the flag is still set. Between start and stop it listens on the Otto bus for an EventMarker, and
 * that event clears the flag.
 */
package com.jalteren.trafficlights.ui.activities;

import com.jalteren.trafficlights.events.EventMarker;
import com.jalteren.trafficlights.preferences.SharedPreferencesHolder;
import com.jalteren.trafficlights.ui.fragments.FrueFragment;
import com.soundcloud.lightcycle.DefaultActivityLightCycle;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public final class FrueLightCycle extends DefaultActivityLightCycle<MainActivity> {

    @Inject
    protected LocationLightCycle frueManager;
    @Inject
    protected SharedPreferencesHolder preferences;
    @Inject
    protected Bus bus;

    @Inject
    public FrueLightCycle() {
    }

    // android lifecycle

    @Override
    public final void onResume(MainActivity activity) {
        super.onResume(activity);
        // Both conditions must hold, so without location permission the fragment stays hidden even
        // on first launch.
        if (LocationLightCycle.hasLocationPermissions(activity) && shouldShowFrue()) {
            FrueFragment.showFrue(activity);
        }
    }

    @Override
    public final void onStart(MainActivity activity) {
        super.onStart(activity);
        bus.register(this);
    }

    @Override
    public final void onStop(MainActivity activity) {
        if (bus != null) {
            bus.unregister(this);
        }
        super.onStop(activity);
    }

    // events

    @Subscribe
    public final void onFrueFinished(EventMarker event) {
        // apply updates the in-memory value at once, so the next shouldShowFrue call already
        // returns false.
        preferences.preferences.edit().putBoolean("show_frue", false).apply();
    }

    // helpers

    final boolean shouldShowFrue() {
        // A missing key falls back to true, so this returns true until onFrueFinished has run
        // once.
        return preferences.preferences.getBoolean("show_frue", true);
    }
}
