/*
 * Picks the next state for an event by comparing it with the cached copy under the same id. No
 * cached copy leads to ADD_NOTIFICATION, and a cached copy that is not equal leads to UPDATE.
 */
package com.jalteren.sdk.calendarsync;

import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.calendar.CalendarEvent;
import com.jalteren.sdk.calendar.EventSyncAction;

public final class DetermineSaveAction extends CacheSyncAction<DetermineSaveAction> {

    public DetermineSaveAction(final ICacheManager cacheManager) {
        super(cacheManager);
    }

    @Override
    final String describe() {
        return "Determine save action";
    }

    @Override
    protected final void validate(final CalendarEvent calendarEvent) {
        CalendarEvent cachedEvent = (CalendarEvent) cacheManager.get(calendarEvent.getId());
        if (null == cachedEvent) {
            this.status = EventSyncAction.ADD_NOTIFICATION;
        } else if (!calendarEvent.equals(cachedEvent)) {
            this.status = EventSyncAction.UPDATE;
        }
    }
}
