/*
 * Attaches a default pre-drive notification to a calendar event, then sets the step's status to
 * CREATE. Its three settings are read from the SDK configuration once, when the object is built,
 * so later configuration changes do not reach an existing instance.
 */
package com.jalteren.sdk.calendarsync;

import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.calendar.CalendarEvent;
import com.jalteren.sdk.calendar.EventSyncAction;
import com.jalteren.sdk.config.CalendarConfig;

public final class AddPreDriveNotificationAction extends SyncStep<AddPreDriveNotificationAction> {
    private final CalendarConfig calendarConfig;
    private final boolean notificationEnabled;
    private final int notificationTime;

    public AddPreDriveNotificationAction() {
        this(JalterenCore.getConfiguration());
    }

    private AddPreDriveNotificationAction(final Configuration configuration) {
        this.calendarConfig = configuration.getCalendarConfig();
        this.notificationEnabled = configuration.isCalendarDefaultNotificationEnabled();
        this.notificationTime = configuration.getCalendarDefaultNotificationTime();
    }

    @Override
    final String describe() {
        return "Add pre-drive notification";
    }

    @Override
    protected final void validate(final CalendarEvent calendarEvent) {
        // Both flags must be on. A null calendar config counts as enabled, so then only the
        // configuration-wide flag decides.
        if (notificationEnabled && (calendarConfig == null || calendarConfig.isDefaultNotificationEnabled())) {
            calendarEvent.setPreDriveNotification(new CalendarEvent.PreDriveNotification(calendarEvent.getId(), true, notificationTime));
        }
        // CREATE is set whether or not a notification was attached.
        this.status = EventSyncAction.CREATE;
    }
}
