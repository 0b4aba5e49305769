/*
 * Marks events whose ID is null or empty with the SKIP sync action. TextUtils.isEmpty treats null
 * and "" the same way.
 */
package com.jalteren.sdk.calendarsync;

import android.text.TextUtils;

import com.jalteren.sdk.calendar.CalendarEvent;
import com.jalteren.sdk.calendar.EventSyncAction;

public final class ValidateEventIdStep extends SyncStep<ValidateEventIdStep> {
    @Override
    final String describe() {
        return "Verify event has valid ID";
    }

    @Override
    public final void validate(CalendarEvent event) {
        if (TextUtils.isEmpty(event.getId())) {
            status = EventSyncAction.SKIP;
        }
    }
}
