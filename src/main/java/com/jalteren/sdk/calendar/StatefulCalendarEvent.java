package com.jalteren.sdk.calendar;

/**
 * Calendar event with internal sync state
 */
public class StatefulCalendarEvent extends CalendarEvent {
    /**
     * internal sync state is tracked directly in memory
     */
    public transient EventSyncAction state;

    /**
     * Every new event starts as PENDING. The transient field is left out of serialisation.
     */
    public StatefulCalendarEvent() {
        state = EventSyncAction.PENDING;
    }

    @Override
    public String toString() {
        return "state=" + state + " => " + super.toString();
    }
}
