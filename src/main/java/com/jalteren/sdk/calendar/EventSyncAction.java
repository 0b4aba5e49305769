/*
 * Lists the sync steps and outcomes a calendar event can be in; new StatefulCalendarEvent objects
 * start at PENDING.
 */
package com.jalteren.sdk.calendar;

/**
 * Calendar sync action types
 */
public enum EventSyncAction {
    PENDING,
    SKIP,
    COMPLETE,
    LOCATION_MATCH,
    EVALUATE_UNMODIFIED,
    GEOPOSITION_LOOKUP,
    SAVE,
    ADD_NOTIFICATION,
    CREATE,
    UPDATE,
    DELETE
}
