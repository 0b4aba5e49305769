/*
 * Local review states of an incident; LocalIncident parcels them by ordinal, so declaration order
 * must stay fixed.
 */
package com.jalteren.trafficlights.incidents;

public enum IncidentState
{

    Default,
    Pending,
    Reported,
    Confirmed,
    Cleared,
    DeletePending,
    Deleted;
}
