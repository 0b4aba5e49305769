/*
 * Pairs an incident with its new local state; ReviewResultRunnable posts one on the bus after each
 * review result.
 */
package com.jalteren.trafficlights.incidents;

import com.jalteren.sdk.model.Incident;

public final class IncidentStateChange
{
    public final Incident incident;
    public final IncidentState state;

    public IncidentStateChange(Incident incident, IncidentState state)
    {
        this.incident = incident;
        this.state = state;
    }
}
