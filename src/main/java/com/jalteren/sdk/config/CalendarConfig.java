/*
 * Exposes one boolean flag of the Calendar section; with no stored value, the reader's
 * argument-free default decides the result.
 */
package com.jalteren.sdk.config;

public class CalendarConfig extends SdkConfigSection {

    static final String DEFAULT_NOTIFICATION_ENABLED_KEY = "DefaultNotificationsEnabled";

    CalendarConfig(SdkConfigPreferences preferences) {
        super(preferences, "Calendar");
    }

    public boolean isDefaultNotificationEnabled() {
        return valueReader(DEFAULT_NOTIFICATION_ENABLED_KEY).getBooleanOrDefault();
    }

}
