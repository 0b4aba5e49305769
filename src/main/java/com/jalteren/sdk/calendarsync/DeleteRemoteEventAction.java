/*
 * Deletes an event on the calendar service. On success it removes the event's entry from the cache
 * and counts a delete. An error with id 393219, on an event whose state is DELETE, is handled as a
 * success. The cache entry is then still removed and the delete counted, rather than the step
 * counting an I/O exception and marking SKIP.
 */
package com.jalteren.sdk.calendarsync;

import com.jalteren.sdk.Error;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.calendar.CalendarEvent;
import com.jalteren.sdk.calendar.CalendarServiceProvider;
import com.jalteren.sdk.calendar.EventSyncAction;
import com.jalteren.sdk.calendar.StatefulCalendarEvent;

import java.util.List;

public final class DeleteRemoteEventAction extends RemoteEventAction<DeleteRemoteEventAction> {

    public DeleteRemoteEventAction(final CalendarServiceProvider provider, final ICacheManager cacheManager) {
        super(provider, cacheManager);
    }

    @Override
    final String describe() {
        return "Delete remote event";
    }

    @Override
    public final void handleEvent(final CalendarEvent calendarEvent) {
        final CalendarServiceProvider.CalendarEventDeleteOptions options = new CalendarServiceProvider.CalendarEventDeleteOptions(calendarEvent);
        provider.delete(options, new RemoteResponseListener(calendarEvent) {
            @Override
            public void onError(final Error error) {
                if (isAlreadyDeleted(calendarEvent, error)) {
                    // Goes down the outer listener's success path: cache removal, then the
                    // statistic, then the latch release.
                    super.onSuccess(true);
                } else {
                    super.onError(error);
                }
            }
        });
    }

    @Override
    protected final void applyToCache(final List<CalendarEvent> remoteEvents) {
        for (final CalendarEvent remoteEvent : remoteEvents) {
            cacheManager.remove(remoteEvent.getId());
        }
    }

    protected static boolean isAlreadyDeleted(final CalendarEvent calendarEvent, final Error error) {
        // Both conditions must hold. An event that is not a StatefulCalendarEvent never qualifies,
        // whatever the error id.
        return calendarEvent instanceof StatefulCalendarEvent && ((StatefulCalendarEvent) calendarEvent).state == EventSyncAction.DELETE &&
                error.getErrorId() == 393219;
    }

    @Override
    protected final void recordStatistic() {
        syncResult.stats.numDeletes++;
    }
}
