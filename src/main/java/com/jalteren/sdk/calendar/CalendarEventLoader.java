/*
 * Reads events from the Android calendar provider and turns each into a StatefulCalendarEvent for
 * sync. loadEvents first rebuilds the event id patterns in eventHelper: two defaults plus one per
 * calendar account domain. It then queries events whose end falls in the next 31 days and maps
 * each row's title, location, start, end, duration, recurrence, reminders, time zone and stored
 * geo point. resolveSyncId uses those patterns to choose which provider column becomes the event
 * id, so the pattern step runs before the event loop. An error while reading events ends the loop
 * and returns what was read.
 */
package com.jalteren.sdk.calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.EntityIterator;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonStreamParser;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.utils.Security;
import com.jalteren.sdk.utils.TimeVariant;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Load and parse Calendar data from system provider.
 */
class CalendarEventLoader {
    private static final Logger logger = LoggerFactory.getLogger(CalendarEventLoader.class);
    private final ContentResolver resolver;
    /**
     * A single Duration parser is reused and re-parsed for every row, so concurrent calls to
     * loadEvents on one loader would share its state.
     */
    private final Duration duration;
    private SyncLock lock;
    private EventIdPatterns eventHelper;

    static final class SyncLock {
    }

    CalendarEventLoader(final Context context) {
        resolver = context.getContentResolver();
        this.duration = new Duration();
        this.lock = new SyncLock();
        eventHelper = new EventIdPatterns(context);
    }

    /**
     * Fetch the local calendar
     *
     * @return events of the local calendars
     */
     public final List<StatefulCalendarEvent> loadEvents() {
         EntityIterator calIter = null;
         Cursor calCursor = null;
         final EventIdPatterns eventHelper = this.eventHelper;

         // Rebuild the event id patterns: the defaults and one for the
         // account type of each system calendar
         eventHelper.patterns.clear();
         // The map is keyed by the regex source text. Clearing and re-adding on each call drops
         // the domains of calendars removed since the last load, and the containsKey check below
         // avoids duplicate entries.
         eventHelper.patterns.put(EventIdPatterns.DEFAULT_PATTERN.pattern(), EventIdPatterns.DEFAULT_PATTERN);
         eventHelper.patterns.put(EventIdPatterns.ALTERNATE_PATTERN.pattern(), EventIdPatterns.ALTERNATE_PATTERN);

         try {
             // Calendar rows are read only for their account type; an SQLiteException here is
             // swallowed, leaving just the two default patterns.
             calCursor = eventHelper.resolver
                 .query(CalendarContract.Calendars.CONTENT_URI,
                         null, null, null, null);

             if ((calCursor != null) && (calCursor.getCount() > 0)) {
                 final EntityIterator calendarIter = CalendarContract.CalendarEntity.newEntityIterator(calCursor);
                 while (calendarIter.hasNext()) {
                     final Entity ent = calendarIter.next();
                     final ContentValues values = ent.getEntityValues();
                     final String aType = values.getAsString("account_type");
                     final String domain = EventIdPatterns.domainOf(aType);
                     // Accepts a first segment of letters, digits, underscore, hyphen or plus,
                     // then dot-separated segments without plus, then "@" and the domain returned
                     // by domainOf.
                     final String eventIdPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + domain;
                     if (!eventHelper.patterns.containsKey(eventIdPattern)) {
                         eventHelper.patterns.put(eventIdPattern, Pattern.compile(eventIdPattern));
                     }
                 }
             }
         } catch (SQLiteException ignored) {
         } finally {
             if (calCursor != null) {
                 calCursor.close();
             }
         }

         //
         // Load calendar event data
         //
         final List<StatefulCalendarEvent> collection = new ArrayList<>();
         String[] projection = null;
         final String dateRangeSelection;
         final String[] selectionArgs;


         Cursor cursor = null;
         try {
             // The clock is read twice, so dateTo can be a few milliseconds more than 31 days
             // after dateFrom, e.g. now = T gives T to about T + 2,678,400,000 ms. The same pair
             // is bound to both the dtend and lastDate placeholders.
             final String dateFrom = String.valueOf(TimeVariant.get().getCurrentTimeMillisUtc());
             final String dateTo = String.valueOf(TimeVariant.get().getCurrentTimeMillisUtc() + TimeUnit.DAYS.toMillis(31));
             selectionArgs = new String[]{dateFrom, dateTo, dateFrom, dateTo};
             // define event date range only for the 31 days from now
             dateRangeSelection = "(dtend BETWEEN ? AND ? OR dtend IS NULL)"
                     + " AND (lastDate BETWEEN ? AND ? OR lastDate IS NULL)";
             // Rows with a null dtend or lastDate also pass the filter. The null projection
             // returns every column, and rows come ordered by start time ascending.
             cursor = resolver.query(CalendarContract.Events.CONTENT_URI, projection, dateRangeSelection,
                     selectionArgs, CalendarContract.Events.DTSTART + " ASC");

             // With no rows an empty list is returned; the finally block still runs.
             if (cursor == null || cursor.getCount() == 0) {
                 if (cursor != null) {
                     cursor.close();
                 }
                 return collection;
             }

             // EventsEntity attaches each event's reminders and extended properties as sub-values,
             // which getReminderMinutes and getEventGeoPoint read.
             calIter = CalendarContract.EventsEntity.newEntityIterator(cursor, resolver);
             while (calIter.hasNext()) {
                 Entity entity;
                 try {
                     // A NullPointerException from the iterator ends the loop early but keeps the
                     // events already collected.
                     entity = calIter.next();
                 } catch (NullPointerException ignored) {
                     break;
                 }
                 if (entity == null) continue;
                 // record into a calendar event
                 final StatefulCalendarEvent event = new StatefulCalendarEvent();
                 // The id is the SHA-1 string of the chosen provider id, so the same provider
                 // value gives the same event id on every load.
                 event.setId(Security.getSha1String(resolveSyncId(entity)));
                 event.setTitle(entity.getEntityValues().getAsString(CalendarContract.Events.TITLE));
                 // Non-empty locations are trimmed, e.g. " Office " becomes "Office"; null or
                 // empty values stay as they are.
                 String location = entity.getEntityValues().getAsString(CalendarContract.Events.EVENT_LOCATION);
                 if (!TextUtils.isEmpty(location)) {
                     location = location.trim();
                 }
                 event.setLocationName(location);

                 Date date;
                 // Start is null only when the DTSTART column is absent.
                 if (!entity.getEntityValues().containsKey(CalendarContract.Events.DTSTART)) {
                     date = null;
                 } else {
                     final Long dateTime = entity.getEntityValues().getAsLong(CalendarContract.Events.DTSTART);
                     date = new Date(dateTime);
                 }
                 event.setStartDate(date);

                 // The end prefers DTEND and falls back to LAST_DATE; with neither column present,
                 // the end is null.
                 if (entity.getEntityValues().containsKey(CalendarContract.Events.DTEND)) {
                     final Long dateTime = entity.getEntityValues().getAsLong(CalendarContract.Events.DTEND);
                     date = new Date(dateTime);
                 } else if (entity.getEntityValues().containsKey(CalendarContract.Events.LAST_DATE)) {
                     final Long dateTime = entity.getEntityValues().getAsLong(CalendarContract.Events.LAST_DATE);
                     date = new Date(dateTime);
                 } else {
                     date = null;
                 }

                 event.setEndDate(date);

                 int durationMin;
                 final ContentValues valueDur = entity.getEntityValues();
                 // Minutes come from the DURATION text, or -1 when the column is absent or empty.
                 // toMinutes truncates, e.g. 90,000 ms becomes 1.
                 if (!valueDur.containsKey(CalendarContract.Events.DURATION)) {
                     durationMin = -1;
                 } else {
                     final String durationValue = valueDur.getAsString(CalendarContract.Events.DURATION);
                     if (TextUtils.isEmpty(durationValue)) {
                         durationMin = -1;
                     } else {
                         duration.parse(durationValue);
                         durationMin = (int) TimeUnit.MILLISECONDS.toMinutes(duration.getMillis());
                     }
                 }
                 event.setDuration(durationMin);

                 // Recurrence lines keep the fixed order rrule, rdate, exrule, exdate, each with a
                 // lowercase prefix, e.g. RRULE "FREQ=WEEKLY" alone gives ["rrule:FREQ=WEEKLY"].
                 List<String> recurrence = new ArrayList<>();
                 if (! TextUtils.isEmpty (entity.getEntityValues().getAsString(CalendarContract.Events.RRULE))) {
                     recurrence.add("rrule:" + entity.getEntityValues().getAsString(CalendarContract.Events.RRULE));
                 }
                 String rdate = entity.getEntityValues().getAsString(CalendarContract.Events.RDATE);
                 if (! TextUtils.isEmpty (rdate)) {
                     recurrence.add("rdate:" + rdate);
                 }
                 String exrule = entity.getEntityValues().getAsString(CalendarContract.Events.EXRULE);
                 if (! TextUtils.isEmpty (exrule)) {
                     recurrence.add("exrule:" + exrule);
                 }
                 String exdate = entity.getEntityValues().getAsString(CalendarContract.Events.EXDATE);
                 if (! TextUtils.isEmpty (exdate)) {
                     recurrence.add("exdate:" + exdate);
                 }

                 // An event with no recurrence data gets null, not an empty list.
                 if (recurrence.size() == 0) {
                     recurrence = null;
                 }

                 event.setRecurrence(recurrence);

                 List<Integer> reminderMinutes = getReminderMinutes(entity);
                 event.setReminderMinutes(reminderMinutes);

                 TimeZone timeZone;
                 final ContentValues valuesTz = entity.getEntityValues();
                 // A missing or empty zone column gives null; TimeZone.getTimeZone returns GMT for
                 // an unknown id rather than failing.
                 if (!valuesTz.containsKey(CalendarContract.Events.EVENT_TIMEZONE)) {
                     timeZone = null;
                 } else {
                     final String zone = valuesTz.getAsString(CalendarContract.Events.EVENT_TIMEZONE);
                     timeZone = TextUtils.isEmpty(zone) ? null : TimeZone.getTimeZone(zone);
                 }
                 event.setTimeZone(timeZone);
                 GeoPoint geoPoint = getEventGeoPoint(entity);
                 event.setLocation(geoPoint);
                 collection.add(event);
             }
         } catch (Exception exc) {
             // A failure while mapping any row ends the whole loop, but the partial list is still
             // returned.
             logger.error("Failed to load calendar events, returning " + collection.size() + " events read so far", exc);
         } finally {
             if (cursor != null) {
                 cursor.close();
             }
             // Closing the iterator may throw IllegalStateException; it is ignored so that the
             // list is still returned.
             if (calIter != null) {
                 try {
                     calIter.close();
                 } catch (IllegalStateException ignored) {
                 }
             }
         }

         return collection;
     }

    /**
     * Resolves the unique sync id for calendar data
     *
     * @param entity
     * @return id
     */
    private String resolveSyncId(final Entity entity) {

        // Candidates are tried in the order SYNC_DATA1, SYNC_DATA2, UID_2445 (API 17 and up),
        // ORIGINAL_SYNC_ID, and the first non-empty one accepted by eventHelper.matches is
        // returned.
        final ContentValues values = entity.getEntityValues();
        // first non-empty candidate, used when no candidate matches an event id pattern
        String syncId = values.getAsString(CalendarContract.Events.SYNC_DATA1);
        String uid;
        if (!TextUtils.isEmpty(syncId) && eventHelper.matches(syncId)) {
            uid = syncId;
        } else {
            uid = values.getAsString(CalendarContract.Events.SYNC_DATA2);
            // e.g. with SYNC_DATA1 null and SYNC_DATA2 "abc" not matching, "abc" becomes the
            // fallback.
            if (TextUtils.isEmpty(syncId)) {
                syncId = uid;
            }
            // Reached only when SYNC_DATA1 did not match; a matching SYNC_DATA2 skips this block
            // and is returned at the end.
            if (TextUtils.isEmpty(uid) || !eventHelper.matches(uid)) {

                // UID_2445 exists only from API 17, so older devices go straight to
                // ORIGINAL_SYNC_ID.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // RFC 2445 uid of the event
                    uid = values.getAsString(CalendarContract.Events.UID_2445);

                    if (TextUtils.isEmpty(syncId)) {
                        syncId = uid;
                    }

                    if (!TextUtils.isEmpty(uid) && eventHelper.matches(uid)) {
                        return uid;
                    }
                }

                // sync id of the original event
                uid = values.getAsString(CalendarContract.Events.ORIGINAL_SYNC_ID);

                if (TextUtils.isEmpty(syncId)) {
                    syncId = uid;
                }

                // No candidate matched, so the result now depends on whether the row has a
                // _SYNC_ID.
                if (TextUtils.isEmpty(uid) || !eventHelper.matches(uid)) {

                    // fall back to the remaining sync data columns
                    final String[] syncDataColumns = {CalendarContract.Events.SYNC_DATA3,
                            CalendarContract.Events.SYNC_DATA4, CalendarContract.Events.SYNC_DATA5,
                            CalendarContract.Events.SYNC_DATA6, CalendarContract.Events.SYNC_DATA7,
                            CalendarContract.Events.SYNC_DATA8, CalendarContract.Events.SYNC_DATA9,
                            CalendarContract.Events.SYNC_DATA10,};

                    final String cur = values.getAsString(CalendarContract.Events._SYNC_ID);

                    // With a _SYNC_ID, the first SYNC_DATA3..10 value that starts with it wins,
                    // otherwise _SYNC_ID itself, e.g. _SYNC_ID "ev1" and SYNC_DATA4 "ev1_x" give
                    // "ev1_x". Neither the patterns nor syncId are used on this path.
                    if (!TextUtils.isEmpty(cur)) {
                        for (String element : syncDataColumns) {
                            uid = values.getAsString(element);
                            if (TextUtils.isEmpty(uid)) {
                                continue;
                            }
                            if (uid.startsWith(cur)) {
                                return uid;
                            }
                        }

                        return cur;
                    }

                    // Without a _SYNC_ID, the first SYNC_DATA3..10 value accepted by a pattern
                    // wins.
                    for (String element : syncDataColumns) {
                        uid = values.getAsString(element);
                        if (TextUtils.isEmpty(uid)) {
                            continue;
                        }
                        if (eventHelper.matches(uid)) {
                            return uid;
                        }
                    }

                    // Nothing matched anywhere: this is the first non-empty candidate, or null or
                    // empty when all four candidates were empty.
                    return syncId;
                }
            }
        }
        return uid;
    }

    /**
     * Parse out event reminder associated with specific event
     *
     * @param ev
     * @return
     */
    private static List<Integer> getReminderMinutes(final Entity ev) {
        final List<Integer> reminders = new ArrayList<>();

        // Only Reminders sub-rows that carry a MINUTES value count; values keep sub-value order,
        // and duplicates are kept.
        for (final Entity.NamedContentValues entry : ev.getSubValues()) {

            if (CalendarContract.Reminders.CONTENT_URI.equals(entry.uri) && entry.values
                    .containsKey(CalendarContract.Reminders.MINUTES)) {
                reminders.add(entry.values.getAsInteger(CalendarContract.Reminders.MINUTES));
            }
        }
        // Null instead of an empty list when the event has no reminders.
        return reminders.size() == 0 ? null : reminders;
    }

    /**
     * Try parsing extended property of event in system provider to retrieve stored
     * GeoPoint
     *
     * @param ev
     * @return
     */
    private static GeoPoint getEventGeoPoint(final Entity ev) {
        // Only extended properties named locationExtra, in any letter case, are parsed. Any parse
        // failure, such as a missing locations array or a non-numeric latitude, skips that
        // property and moves on to the next sub-value.
        for (final Entity.NamedContentValues entry : ev.getSubValues()) {
            if (CalendarContract.ExtendedProperties.CONTENT_URI.equals(entry.uri)) {
                try {
                    final String propName = entry.values
                            .getAsString(CalendarContract.ExtendedProperties.NAME);
                    if (TextUtils.isEmpty(propName)) {
                        continue;
                    }

                    if (propName.equalsIgnoreCase("locationExtra")) {

                        final String json = entry.values.getAsString(
                                CalendarContract.ExtendedProperties.VALUE);

                        if (TextUtils.isEmpty(json)) {
                            continue;
                        }

                        // allows empty json string
                        final JsonStreamParser res = new JsonStreamParser(json);

                        // Only the first JSON value in the text is read, and it must be an object
                        // with a locations array.
                        if (res.hasNext()) {
                            final JsonObject obj = res.next().getAsJsonObject();
                            final JsonArray locations = obj.getAsJsonArray("locations");

                            // Takes the first location that has a geo object, e.g.
                            // {"locations":[{"name":"x"},{"geo":{"latitude":1.5,"longitude":2}}]}
                            // gives (1.5, 2).
                            for (int i = 0, count = locations.size(); i < count; ++i) {
                                final JsonObject geoPointJson = locations.get(i).getAsJsonObject()
                                        .getAsJsonObject("geo");

                                if (geoPointJson != null) {
                                    final double lat = geoPointJson.getAsJsonPrimitive("latitude")
                                            .getAsDouble();
                                    final double lon = geoPointJson.getAsJsonPrimitive("longitude")
                                            .getAsDouble();

                                    final Double dLat = Double.valueOf(lat);
                                    final Double dLon = Double.valueOf(lon);
                                    return new GeoPoint(lat, lon);
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        // No locationExtra property yielded a geo point.
        return null;
    }
}
