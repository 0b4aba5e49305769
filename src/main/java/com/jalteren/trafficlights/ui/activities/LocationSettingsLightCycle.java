/*
 * Asks the location source to check high-accuracy location settings for MainActivity, but only
 * after the Frue flow is done. On resume it checks at once if permissions are granted and
 * FrueLightCycle no longer wants to show the fragment. Otherwise the check waits for the
 * EventMarker posted on the Otto bus when that flow finishes. The activity and the pending check
 * are held between start and stop, and stop cancels a check still in progress.
 */
package com.jalteren.trafficlights.ui.activities;

import android.app.Activity;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationSettingsResult;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.trafficlights.events.EventMarker;
import com.soundcloud.lightcycle.DefaultActivityLightCycle;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public final class LocationSettingsLightCycle extends DefaultActivityLightCycle<MainActivity> {

    @Inject
    protected LocationLightCycle frueManager;
    @Inject
    protected FrueLightCycle frueLightCycle;
    @Inject
    protected Bus bus;

    PendingResult<LocationSettingsResult> pendingResult;
    private Activity activity;

    @Inject
    public LocationSettingsLightCycle() {
    }

    // android lifecycle

    @Override
    public final void onResume(MainActivity activity) {
        super.onResume(activity);
        // The negated shouldShowFrue keeps the settings check from running while the FrueFragment
        // may still be shown.
        if (LocationLightCycle.hasLocationPermissions(activity) && !frueLightCycle.shouldShowFrue()) {
            final LocationSource locationSource = LocationSource.getInstance(
                    activity.getApplicationContext());
            pendingResult = locationSource.checkLocationSettings(activity, LocationSource.LocationPriority.HIGH_ACCURACY);
        }
    }

    @Override
    public final void onStart(MainActivity activity) {
        super.onStart(activity);
        // Kept because the bus handler receives only the event and still needs an activity for the
        // check.
        this.activity = activity;
        bus.register(this);
    }

    @Override
    public final void onStop(MainActivity activity) {
        bus.unregister(this);
        // Clearing the reference after cancel means a repeated stop leaves the same result alone.
        if (pendingResult != null && !pendingResult.isCanceled()) {
            pendingResult.cancel();
            pendingResult = null;
        }

        super.onStop(activity);
    }

    // events

    @Subscribe
    public final void onFrueFinished(EventMarker event) {
        final LocationSource locationSource = LocationSource.getInstance(
                activity.getApplicationContext());
        pendingResult = locationSource.checkLocationSettings(activity, LocationSource.LocationPriority.HIGH_ACCURACY);
    }
}
