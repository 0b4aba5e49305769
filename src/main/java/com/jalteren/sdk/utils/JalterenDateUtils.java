package com.jalteren.sdk.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dates as the servers write them: `yyyy-MM-dd'T'HH:mm:ss`, optionally with a fraction of a
 * second and a zone designator (`Z` or `+hh:mm`), for example `2017-03-01T08:30:00.000Z`.
 */
public final class JalterenDateUtils {
    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private static final Pattern DATE_PATTERN =
            Pattern.compile("(\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2})(?:\\.(\\d+))?(Z|[+-]\\d{2}:?\\d{2})?");

    private JalterenDateUtils() {
    }

    /**
     * Formats the date in UTC, ending with the `Z` designator. No date gives null.
     */
    public static String getStringFromDateUtc(Date date) {
        return getStringFromDateUtc(date, true);
    }

    /**
     * Formats the date in UTC; the `Z` designator is appended when asked for. No date gives null.
     */
    public static String getStringFromDateUtc(Date date, boolean withZoneDesignator) {
        if (date == null) {
            return null;
        }
        // A new formatter per call, because SimpleDateFormat is not thread-safe.
        final DateFormat formatter = new SimpleDateFormat(FORMAT, Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String text = formatter.format(date);
        return withZoneDesignator ? text + "Z" : text;
    }

    /**
     * Parses a date; one without a zone designator is in the device's time zone.
     */
    public static Date getDateFromString(String text) throws ParseException {
        return getDateFromString(text, false);
    }

    /**
     * Parses a date. A zone designator in the text is obeyed; without one the date is in UTC when
     * isUtc is set, else in the device's time zone.
     */
    public static Date getDateFromString(String text, boolean isUtc) throws ParseException {
        if (text == null) {
            throw new ParseException("No date", 0);
        }
        final Matcher matcher = DATE_PATTERN.matcher(text.trim());
        if (!matcher.matches()) {
            throw new ParseException("Unparseable date: " + text, 0);
        }

        final String zone = matcher.group(3);
        final TimeZone timeZone;
        if (zone != null) {
            timeZone = TimeZone.getTimeZone("Z".equals(zone) ? "UTC" : "GMT" + zone);
        } else {
            timeZone = isUtc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
        }

        final DateFormat formatter = new SimpleDateFormat(FORMAT, Locale.US);
        formatter.setTimeZone(timeZone);
        formatter.setLenient(false);
        long time = formatter.parse(matcher.group(1)).getTime();

        final String fraction = matcher.group(2);
        if (fraction != null) {
            // Only the milliseconds count.
            time += Long.parseLong((fraction + "00").substring(0, 3));
        }
        return new Date(time);
    }

    /**
     * The time of a probe, in UTC with the `Z` designator.
     */
    public static String getCSTimeFormatFromMS(long timeMs) {
        return getStringFromDateUtc(new Date(timeMs));
    }
}
