package com.jalteren.trafficlights.incidents;

import com.jalteren.sdk.model.Incident;

/**
 * Posted to the UI thread by CachedIncidentsManager. It hands an IncidentStateChange to the
 * manager's bus through bus.post.
 */
final class ReviewResultRunnable implements Runnable
{
    final CachedIncidentsManager manager;
    final Incident incident;
    final IncidentState state;

    ReviewResultRunnable(CachedIncidentsManager manager, Incident incident, IncidentState state)
    {
        this.manager = manager;
        this.incident = incident;
        this.state = state;
    }

    @Override
    public final void run()
    {
        this.manager.bus.post(new IncidentStateChange(this.incident, this.state));
    }
}
