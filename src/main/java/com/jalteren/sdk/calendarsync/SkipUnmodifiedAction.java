/*
 * Marks an event SKIP when its cached copy under the same id agrees with it on every listed field,
 * so an unchanged event goes no further. Fields are compared one by one with null-aware equality,
 * not with the event's own equals. An event with no cached copy, or one that differs in any listed
 * field, keeps its current status.
 */
package com.jalteren.sdk.calendarsync;

import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.calendar.CalendarEvent;
import com.jalteren.sdk.calendar.EventSyncAction;

public final class SkipUnmodifiedAction extends CacheSyncAction<SkipUnmodifiedAction> {

    public SkipUnmodifiedAction(final ICacheManager cacheManager) {
        super(cacheManager);
    }

    @Override
    final String describe() {
        return "Skip unmodified events";
    }

    @Override
    protected final void validate(final CalendarEvent calendarEvent) {
        CalendarEvent cachedEvent = (CalendarEvent) cacheManager.get(calendarEvent.getId());
        if (null != cachedEvent) {
            // Nine fields are checked: id, location id, location name, start date, end date, time
            // zone, duration, recurrence and reminder minutes. Two nulls count as equal, and a
            // null on one side only counts as different. Other fields, such as the geo point, may
            // differ without preventing the skip.
            final boolean equals = (calendarEvent.getId() != null ? calendarEvent.getId().equals(cachedEvent.getId()) : cachedEvent.getId() == null)
                    && (calendarEvent.getLocationId() != null ? calendarEvent.getLocationId().equals(cachedEvent.getLocationId())
                    : cachedEvent.getLocationId() == null)
                    && (calendarEvent.getLocationName() != null ? calendarEvent.getLocationName().equals(cachedEvent.getLocationName())
                    : cachedEvent.getLocationName() == null)
                    && (calendarEvent.getStartDate() != null ? calendarEvent.getStartDate().equals(cachedEvent.getStartDate())
                    : cachedEvent.getStartDate() == null)
                    && (calendarEvent.getEndDate() != null ? calendarEvent.getEndDate().equals(cachedEvent.getEndDate()) : cachedEvent.getEndDate() == null)
                    && (calendarEvent.getTimeZone() != null ? calendarEvent.getTimeZone().equals(cachedEvent.getTimeZone())
                    : cachedEvent.getTimeZone() == null)
                    && (calendarEvent.getDuration() != null ? calendarEvent.getDuration().equals(cachedEvent.getDuration())
                    : cachedEvent.getDuration() == null)
                    && (calendarEvent.getRecurrence() != null ? calendarEvent.getRecurrence().equals(cachedEvent.getRecurrence())
                    : cachedEvent.getRecurrence() == null)
                    && (calendarEvent.getReminderMinutes() != null ?
                    calendarEvent.getReminderMinutes().equals(cachedEvent.getReminderMinutes())
                    : cachedEvent.getReminderMinutes() == null);
            if (equals) {
                this.status = EventSyncAction.SKIP;
            }
        }
    }
}
