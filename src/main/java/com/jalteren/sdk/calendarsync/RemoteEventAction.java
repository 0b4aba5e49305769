/*
 * Base for steps that call the calendar service and wait on the latch for its answer. A subclass
 * starts the request in handleEvent and passes a RemoteResponseListener. On success the listener
 * applies its events to the cache, records the subclass's statistic and releases the latch. On
 * error it counts an I/O exception, sets status to SKIP and releases the latch.
 */
package com.jalteren.sdk.calendarsync;

import com.jalteren.sdk.Error;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.calendar.CalendarEvent;
import com.jalteren.sdk.calendar.CalendarServiceProvider;
import com.jalteren.sdk.calendar.EventSyncAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract class RemoteEventAction<T extends SyncStep> extends LatchedSyncAction<T> {
    protected final CalendarServiceProvider provider;
    protected final ICacheManager cacheManager;

    RemoteEventAction(final CalendarServiceProvider provider, final ICacheManager cacheManager) {
        this.provider = provider;
        this.cacheManager = cacheManager;
    }

    protected abstract void applyToCache(final List<CalendarEvent> remoteEvents);

    protected abstract void recordStatistic();

    protected class RemoteResponseListener implements CalendarServiceProvider.CalendarResponseListener {
        /**
         * Holds the first event followed by any extra events, in order. A batched create passes
         * its first event and the rest here.
         */
        private List<CalendarEvent> remoteEvents = new ArrayList<CalendarEvent>();

        @Override
        public void onResult(final Boolean result) {
            onSuccess((Boolean) result);
        }

        public RemoteResponseListener(final CalendarEvent calendarEvent, final CalendarEvent... calendarEvents) {
            remoteEvents.add(calendarEvent);
            if (calendarEvents != null && calendarEvents.length > 0) {
                remoteEvents.addAll(Arrays.asList(calendarEvents));
            }
        }

        /**
         * Cache and statistic are updated before signalDone, so both are finished when validate
         * wakes up.
         */
        public void onSuccess(final Boolean aBoolean) {
            applyToCache(remoteEvents);
            recordStatistic();
            signalDone();
        }

        @Override
        public void onError(final Error error) {
            RemoteEventAction.this.syncResult.stats.numIoExceptions++;
            RemoteEventAction.this.status = EventSyncAction.SKIP;
            signalDone();
        }
    }
}
