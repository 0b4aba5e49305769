/*
 * Creates one remote calendar event per call. Once the provider reports success, it caches the
 * event under its id and counts an insert. handleEvent only starts the asynchronous create; the
 * latch wait in the base class blocks until the response listener calls back.
 */
package com.jalteren.sdk.calendarsync;

import com.jalteren.sdk.cache.ICacheItemExpirationPolicy;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.cache.expiration.AbsoluteTimeExpirationPolicy;
import com.jalteren.sdk.cache.expiration.NeverExpiresExpirationPolicy;
import com.jalteren.sdk.calendar.CalendarEvent;
import com.jalteren.sdk.calendar.CalendarServiceProvider;

import java.util.List;

public class CreateRemoteEventAction extends RemoteEventAction<CreateRemoteEventAction> {

    public CreateRemoteEventAction(final CalendarServiceProvider provider, final ICacheManager cacheManager) {
        super(provider, cacheManager);
    }

    @Override
    final String describe() {
        return "Create remote event";
    }

    @Override
    public void handleEvent(final CalendarEvent calendarEvent) {
        final CalendarServiceProvider.CalendarEventCreateOptions options = new CalendarServiceProvider.CalendarEventCreateOptions(calendarEvent);
        provider.create(options, new RemoteResponseListener(calendarEvent));
    }

    @Override
    protected final void applyToCache(final List<CalendarEvent> remoteEvents) {
        for (final CalendarEvent remoteEvent : remoteEvents) {
            try {
                final ICacheItemExpirationPolicy policy;
                // An event with no end date stays cached with no expiry; otherwise its cache entry
                // expires at its end date.
                if (remoteEvent.getEndDate() == null) {
                    policy = new NeverExpiresExpirationPolicy();
                } else {
                    policy = new AbsoluteTimeExpirationPolicy(remoteEvent.getEndDate());
                }
                cacheManager.add(remoteEvent.getId(), remoteEvent, "event", policy);
            } catch (final RuntimeException e) {
                // a failure to cache one event does not stop the others
            }
        }
    }

    @Override
    protected final void recordStatistic() {
        // Runs once per successful response, so a batched create of ten events adds one to
        // numInserts, not ten.
        syncResult.stats.numInserts++;
    }
}
