/*
 * Makes an asynchronous step behave as a blocking one. validate creates a one-shot latch, starts
 * the work through handleEvent, waits up to 30 seconds for signalDone, then runs afterProcess. A
 * subclass must call signalDone on every path, or validate waits the full timeout.
 */
package com.jalteren.sdk.calendarsync;

import com.jalteren.sdk.calendar.CalendarEvent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

abstract class LatchedSyncAction<T extends SyncStep>
        extends
        SyncStep<T> {
    protected CountDownLatch latch;

    @Override
    public final void validate(final CalendarEvent calendarEvent) {
        latch = new CountDownLatch(1);
        handleEvent(calendarEvent);
        try {
            latch.await(30000, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException e) {
            // stop waiting and continue with the event
        }
        afterProcess(calendarEvent);
    }

    protected abstract void handleEvent(final CalendarEvent calendarEvent);

    protected final void signalDone() {
        latch.countDown();
    }

    protected void afterProcess(final CalendarEvent calendarEvent) {
    }
}
