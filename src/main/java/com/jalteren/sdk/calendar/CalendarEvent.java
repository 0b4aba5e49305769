/*
 * Holds one calendar event as a Gson-mapped value. Each field is serialized under its
 * @SerializedName, and the accessors convert Date and TimeZone to and from the stored epoch
 * milliseconds and zone id string. equals compares all twelve fields by value through the
 * null-safe same helper, including the nested PreDriveNotification. hashCode uses only the id,
 * which stays consistent because equal events always have equal ids.
 */
package com.jalteren.sdk.calendar;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.model.GeoPoint;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * A calendar event as the calendar service keeps it: what it is, where and when, and the pre-drive
 * notification that goes with it. Dates and the time zone are kept as epoch milliseconds and a
 * zone id, so an event read back from the cache equals the one written.
 */
public class CalendarEvent {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("locationName")
    private String locationName;

    @SerializedName("locationId")
    private String locationId;

    @SerializedName("location")
    private GeoPoint location;

    /**
     * Boxed Longs let null mean "no date". The Date accessors build a new Date on each get and
     * copy getTime on each set, so changing a returned or passed Date never changes the stored
     * value.
     */
    @SerializedName("startDate")
    private Long startDate;

    @SerializedName("endDate")
    private Long endDate;

    /** Minutes; -1 when the event has no duration. */
    @SerializedName("duration")
    private Integer duration;

    @SerializedName("recurrence")
    private List<String> recurrence;

    @SerializedName("reminderMinutes")
    private List<Integer> reminderMinutes;

    /**
     * Only the zone id string is stored. getTimeZone rebuilds the zone with TimeZone.getTimeZone,
     * which returns GMT, not null, for an id it cannot read.
     */
    @SerializedName("timeZone")
    private String timeZone;

    @SerializedName("preDriveNotification")
    private PreDriveNotification preDriveNotification;

    public String getId() { return id; }

    public void setId(final String id) { this.id = id; }

    public String getTitle() { return title; }

    public void setTitle(final String title) { this.title = title; }

    public String getLocationName() { return locationName; }

    public void setLocationName(final String locationName) { this.locationName = locationName; }

    public String getLocationId() { return locationId; }

    public void setLocationId(final String locationId) { this.locationId = locationId; }

    public GeoPoint getLocation() { return location; }

    public void setLocation(final GeoPoint location) { this.location = location; }

    /**
     * A stored value of 0 gives the epoch Date, not null; only a null field gives a null Date.
     */
    public Date getStartDate() { return startDate == null ? null : new Date(startDate); }

    public void setStartDate(final Date startDate) { this.startDate = startDate == null ? null : startDate.getTime(); }

    public Date getEndDate() { return endDate == null ? null : new Date(endDate); }

    public void setEndDate(final Date endDate) { this.endDate = endDate == null ? null : endDate.getTime(); }

    public Integer getDuration() { return duration; }

    /**
     * The setter takes a primitive int, so once it is called the field can't be set back to null;
     * only a fresh or deserialized event can have a null duration.
     */
    public void setDuration(final int duration) { this.duration = duration; }

    public List<String> getRecurrence() { return recurrence; }

    public void setRecurrence(final List<String> recurrence) { this.recurrence = recurrence; }

    public List<Integer> getReminderMinutes() { return reminderMinutes; }

    public void setReminderMinutes(final List<Integer> reminderMinutes) { this.reminderMinutes = reminderMinutes; }

    public TimeZone getTimeZone() { return timeZone == null ? null : TimeZone.getTimeZone(timeZone); }

    /**
     * Storing getID means that, for example, "America/New_York" goes in and getTimeZone later
     * yields an equal zone.
     */
    public void setTimeZone(final TimeZone timeZone) { this.timeZone = timeZone == null ? null : timeZone.getID(); }

    public void setPreDriveNotification(final PreDriveNotification preDriveNotification) {
        this.preDriveNotification = preDriveNotification;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof CalendarEvent)) return false;
        final CalendarEvent e = (CalendarEvent) o;
        // The dates are compared as their stored Longs, so two events whose start times differ by
        // one millisecond are not equal.
        return same(id, e.id) && same(title, e.title) && same(locationName, e.locationName)
                && same(locationId, e.locationId) && same(location, e.location)
                && same(startDate, e.startDate) && same(endDate, e.endDate) && same(duration, e.duration)
                && same(recurrence, e.recurrence) && same(reminderMinutes, e.reminderMinutes)
                && same(timeZone, e.timeZone) && same(preDriveNotification, e.preDriveNotification);
    }

    @Override
    public int hashCode() {
        // Hashing by id alone keeps the equals contract. Events with the same id but different
        // titles collide in a hash set, which is allowed, but they are still told apart by equals.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "CalendarEvent{id=" + id + ", title=" + title + ", location=" + locationName + ", start=" + startDate + "}";
    }

    /**
     * Two nulls are equal and a null never equals a non-null; otherwise the result is a.equals(b).
     */
    private static boolean same(final Object a, final Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * A reminder to leave in time for the event, the given minutes before the drive must start.
     */
    public static final class PreDriveNotification {
        @SerializedName("eventId")
        private final String eventId;

        @SerializedName("enabled")
        private final boolean enabled;

        @SerializedName("minutes")
        private final int minutes;

        public PreDriveNotification(final String eventId, final boolean enabled, final int minutes) {
            this.eventId = eventId;
            this.enabled = enabled;
            this.minutes = minutes;
        }

        /**
         * A null or foreign object fails the instanceof check and gives false. For the same
         * instance, all three field comparisons hold, so no identity shortcut is needed.
         */
        @Override
        public boolean equals(final Object o) {
            if (!(o instanceof PreDriveNotification)) return false;
            final PreDriveNotification n = (PreDriveNotification) o;
            return enabled == n.enabled && minutes == n.minutes && same(eventId, n.eventId);
        }

        @Override
        public int hashCode() {
            // Equal notifications always have equal minutes, so minutes alone is a valid hash. For
            // example, 15-minute reminders for two different events both hash to 15.
            return minutes;
        }
    }
}
