/*
 * Sends an update for one event to the calendar service. After success, it stores the event in the
 * cache and counts an update; on error, the base listener marks the step SKIP.
 */
package com.jalteren.sdk.calendarsync;

import com.jalteren.sdk.cache.ICacheItemExpirationPolicy;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.cache.expiration.AbsoluteTimeExpirationPolicy;
import com.jalteren.sdk.cache.expiration.NeverExpiresExpirationPolicy;
import com.jalteren.sdk.calendar.CalendarEvent;
import com.jalteren.sdk.calendar.CalendarServiceProvider;

import java.util.List;

public final class UpdateRemoteEventAction extends RemoteEventAction<UpdateRemoteEventAction> {

    public UpdateRemoteEventAction(final CalendarServiceProvider provider, final ICacheManager cacheManager) {
        super(provider, cacheManager);
    }

    @Override
    final String describe() {
        return "Update remote event";
    }

    @Override
    public final void handleEvent(final CalendarEvent calendarEvent) {
        final CalendarServiceProvider.CalendarEventUpdateOptions options = new CalendarServiceProvider.CalendarEventUpdateOptions(calendarEvent);
        // The listener holds only this event, so the cache write and the single numUpdates
        // increment apply to it alone.
        provider.update(options, new RemoteResponseListener(calendarEvent));
    }

    @Override
    protected final void applyToCache(final List<CalendarEvent> remoteEvents) {
        for (final CalendarEvent remoteEvent : remoteEvents) {
            final ICacheItemExpirationPolicy policy;
            // This uses the same expiry rule as creation. No end date keeps the entry with no
            // expiry; otherwise it expires at the event's end date.
            if (remoteEvent.getEndDate() == null) {
                policy = new NeverExpiresExpirationPolicy();
            } else {
                policy = new AbsoluteTimeExpirationPolicy(remoteEvent.getEndDate());
            }
            cacheManager.add(remoteEvent.getId(), remoteEvent, "event", policy);
        }
    }

    @Override
    protected final void recordStatistic() {
        syncResult.stats.numUpdates++;
    }
}
