/*
 * Builds display strings for incidents: distance, age of the report, end date for roadwork and
 * closure incidents, and a details line. Distances are bucketed by size and capped. Ages are
 * reduced to the largest whole unit. All text comes from string and plural resources, formatted
 * with the default locale.
 */
package com.jalteren.trafficlights.util;

import android.content.Context;
import android.content.res.Resources;

import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.ui.map.incidents.IncidentDisplayUtils;
import com.jalteren.sdk.ui.util.DisplayUtils;
import com.jalteren.trafficlights.R;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utility methods for incident
 */
public final class IncidentFormatter extends IncidentDisplayUtils {

    /**
     * Delegates to formatDistance, so a negative value from the base class yields the unknown
     * text.
     */
    public static CharSequence getDistanceText(final Context context, final Incident incident) {
        final double distance = getDistanceAsDouble(incident);

        return formatDistance(context, distance);
    }

    /**
     * Below 10, one decimal is kept, otherwise none, and values are capped at 100 before
     * formatting. Example: 3.46 gives 3.5 and 42.7 gives 43, both in the near format, while 250 is
     * shown as 100 in the far format. Any negative value returns the unknown text.
     */
    public static String formatDistance(final Context context, final double distance) {
        String result;

        if (distance < 0f) {
            result = context.getString(R.string.incident_details_distance_format_unknown);
        } else {
            final NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());

            if (distance >= 0 && distance < 10) {
                formatter.setMaximumFractionDigits(1);
            } else {
                formatter.setMaximumFractionDigits(0);
            }

            // Because of the cap, every distance of 100 or more prints the same number; only the
            // far format string sets those cases apart.
            final double distanceLimited = distance < 100 ? distance : 100;

            final CharSequence text = DisplayUtils.getFormattedDistance(context,
                    distanceLimited, DisplayUtils.DistanceWidth.SHORT, formatter);

            if (distance < 100) {
                result = String.format(Locale.getDefault(), context.getString(R.string.incident_details_distance_format_near), text);
            } else {
                result = String.format(Locale.getDefault(), context.getString(R.string.incident_details_distance_format_far), text);
            }
        }

        return result;
    }

    /**
     * Picks the largest whole unit by integer division. Example: 1500 minutes gives 25 hours and 1
     * day, so the days plural is used with 1; 90 gives 1 hour; 45 stays 45 minutes. A negative
     * value such as -5 truncates to 0 hours and 0 days, fails minutes >= 0, and returns an empty
     * string.
     */
    private static CharSequence getReportedTimeText(final Context context, final Incident incident) {
        final Long minutesAgo = getReportedTimeAsLong(incident);

        final int minutes = minutesAgo.intValue();

        final int hours = minutes / 60;

        final int days = hours / 24;

        String result = "";

        if (days > 0) {
            // getQuantityString selects the plural form for the count, and the same count is then
            // passed as the format argument.
            result = String.format(Locale.getDefault(), context.getResources().getQuantityString(R.plurals.incidents_reported_days, days), days);
        } else if (hours > 0) {
            result = String.format(Locale.getDefault(), context.getResources().getQuantityString(R.plurals.incidents_reported_hours, hours), hours);
        } else if (minutes >= 0) {
            result = String.format(Locale.getDefault(), context.getResources().getQuantityString(R.plurals.incidents_reported_minutes, minutes), minutes);
        }

        return result;
    }

    public static String getIncidentDescription(final Context context, final Incident incident) {
        final String result;

        // Roadwork and closure incidents can show when they end; every other type shows how long
        // ago it was reported.
        if (incident.getType() == Incident.IncidentType.CONSTRUCTION ||
                incident.getType() == Incident.IncidentType.ROAD_CLOSURE ||
                incident.getType() == Incident.IncidentType.LANE_CLOSURE) {

            // Falls back to the report age when isUgi() is true or no end time exists.
            if (incident.isUgi() || incident.getEndTime() == null) {
                result = getReportedTimeText(context, incident).toString();
            } else {
                final Date endDate = incident.getEndTime();
                final Resources r = context.getResources();
                // Uses the short date style in the default locale, inserted into the ends-at
                // string.
                final String formattedDate = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(endDate);
                result = String.format(r.getString(R.string.incident_time_ends), formattedDate).toString();
            }
        } else {
            result = getReportedTimeText(context, incident).toString();
        }

        return result;
    }

    /**
     * Inserts the given text into the details resource format using String.format without an
     * explicit locale.
     */
    public static String formatDetails(final Context context, final String details) {
        return String.format(context.getString(R.string.incident_details_format), details);
    }
}
