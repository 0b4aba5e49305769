/*
 * Creates remote calendar events in groups of ten rather than with one call per event. Each event
 * handed in is queued. When ten are waiting, they go out in one create call, and that call's
 * response listener releases the latch. A smaller queue releases the latch at once, so the caller
 * moves on with no remote call. Whatever is still queued when the step is closed goes out as a
 * final group.
 */
package com.jalteren.sdk.calendarsync;

import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.calendar.CalendarEvent;
import com.jalteren.sdk.calendar.CalendarServiceProvider;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class CreateEventBatchAction extends CreateRemoteEventAction {

    private final List<CalendarEvent> pendingEvents = new LinkedList<CalendarEvent>();
    private final int batchSize;

    public CreateEventBatchAction(final CalendarServiceProvider provider, final ICacheManager cacheManager) {
        this(provider, cacheManager, (byte) 0);
    }

    private CreateEventBatchAction(final CalendarServiceProvider provider, final ICacheManager cacheManager, final byte dummy) {
        super(provider, cacheManager);
        batchSize = 10;
    }

    @Override
    public final void handleEvent(final CalendarEvent calendarEvent) {
        pendingEvents.add(calendarEvent);

        if (pendingEvents.size() >= batchSize) {
            // Before the call, the rest of the events are copied into an array and then into the
            // listener's own list, so clearing the queue afterwards does not empty what was sent.
            createBatch(pendingEvents.subList(0, pendingEvents.size()));
            pendingEvents.clear();
        } else {
            signalDone();
        }
    }

    private void createBatch(final List<CalendarEvent> events) {
        final CalendarEvent firstEvent = events.get(0);
        CalendarEvent[] remainingItems = null;
        if (events.size() > 0) {
            final List<CalendarEvent> rest = events.subList(1, events.size());
            remainingItems = rest.toArray(new CalendarEvent[rest.size()]);
        }

        final CalendarServiceProvider.CalendarEventCreateOptions options = new CalendarServiceProvider.CalendarEventCreateOptions(firstEvent, remainingItems);
        provider.create(options, new RemoteResponseListener(firstEvent, remainingItems));
    }

    @Override
    public final void close() {
        super.close();
        if (pendingEvents.size() > 0) {
            // close runs outside validate, so a fresh latch is made here for the listener's
            // signalDone to release. The wait is capped at 30 seconds.
            this.latch = new CountDownLatch(1);
            createBatch(pendingEvents);
            try {
                latch.await(30000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // stop waiting for the last batch
            }
        }
    }
}
