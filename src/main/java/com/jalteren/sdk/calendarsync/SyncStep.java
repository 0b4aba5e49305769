/*
 * Base for one check in a calendar sync pipeline. A subclass's validate sets status for an event,
 * process copies that status onto stateful events and then resets it to defaultStatus ready for
 * the next event. Steps are meant to be configured fluently, and toString reports the subclass's
 * description.
 */
package com.jalteren.sdk.calendarsync;

import android.content.SyncResult;

import com.jalteren.sdk.calendar.CalendarEvent;
import com.jalteren.sdk.calendar.EventSyncAction;
import com.jalteren.sdk.calendar.StatefulCalendarEvent;

import java.io.Closeable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SyncStep<T extends SyncStep> implements Closeable {

    // ------------------------------------------------------------------------------------------
    // Members
    // ------------------------------------------------------------------------------------------

    protected static final Logger logger = LoggerFactory.getLogger(SyncStep.class);
    EventSyncAction defaultStatus = EventSyncAction.SKIP;
    EventSyncAction status;
    protected SyncResult syncResult;

    // ------------------------------------------------------------------------------------------
    // Properties
    // ------------------------------------------------------------------------------------------

    /**
     * Sets the sync result for this step
     */
    protected final T setSyncResult(SyncResult syncResult) {
        this.syncResult = syncResult;
        // The unchecked cast to T lets subclasses chain setters and keep their own type, as in
        // ValidateEventIdStep.
        return (T)this;
    }

    // ------------------------------------------------------------------------------------------
    // Protected Methods
    // ------------------------------------------------------------------------------------------

    protected abstract void validate(CalendarEvent calendarEvent);

    abstract String describe();

    // ------------------------------------------------------------------------------------------
    // Public Methods
    // ------------------------------------------------------------------------------------------

    public final void process(CalendarEvent event) {
        event.getTitle();

        // validate must run before the state is copied, since it is what assigns status for this
        // event.
        this.validate(event);

        if (event instanceof StatefulCalendarEvent) {
            StatefulCalendarEvent statefulEvent = (StatefulCalendarEvent) event;
            // Plain CalendarEvents receive no state; only stateful events carry the step's
            // verdict.
            statefulEvent.state = this.status;
        }

        // reset the status to the default
        status = defaultStatus;
    }

    @Override
    public void close() {
        // default implementation is empty.
    }

    @Override
    public String toString() {
        return this.describe();
    }
}
