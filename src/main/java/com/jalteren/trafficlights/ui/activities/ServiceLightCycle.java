/*
 * Keeps an Otto bus registration for MainActivity between start and stop. When the activity is
 * destroyed, it flushes the analytics tracker's Mixpanel client if one exists.
 */
package com.jalteren.trafficlights.ui.activities;

import com.jalteren.trafficlights.analytics.AnalyticsTracker;
import com.soundcloud.lightcycle.DefaultActivityLightCycle;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public final class ServiceLightCycle extends DefaultActivityLightCycle<MainActivity> {

    @Inject
    protected Bus bus;
    @Inject
    protected AnalyticsTracker service;

    @Inject
    public ServiceLightCycle() {
    }

    // android lifecycle

    @Override
    public final void onStart(MainActivity activity) {
        super.onStart(activity);
        bus.register(this);
    }

    @Override
    public final void onStop(MainActivity activity) {
        bus.unregister(this);
        super.onStop(activity);
    }

    @Override
    public final void onDestroy(MainActivity activity) {
        // The tracker may hold no Mixpanel client, in which case destroy skips the flush.
        if (service.mixpanel != null) {
            service.mixpanel.flush();
        }
        super.onDestroy(activity);
    }
}
