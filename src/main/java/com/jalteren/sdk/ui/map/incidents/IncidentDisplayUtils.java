/*
 * Static helpers that turn an Incident into display values: a localized type title, a description
 * with fallbacks, a distance in the user's chosen unit, and minutes since the incident started.
 * getDescription falls back to getTitle, so both share the same type-to-string mapping.
 */
package com.jalteren.sdk.ui.map.incidents;

import android.content.Context;
import android.text.TextUtils;

import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.ui.maps.R;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.concurrent.TimeUnit;

public class IncidentDisplayUtils {

    /**
     * Maps the incident type to a localized string resource; any type without a case yields an
     * empty string rather than null.
     */
    public static String getTitle(Context context, Incident data) {
        String result;

        switch (data.getType()) {
            case ROAD_CLOSURE:
                result = context.getResources().getString(R.string.jalteren_incident_type_road_closure);
                break;
            case LANE_CLOSURE:
                result = context.getResources().getString(R.string.jalteren_incident_type_lane_closure);
                break;
            case CONSTRUCTION:
                result = context.getResources().getString(R.string.jalteren_incident_type_construction);
                break;
            case EVENT:
                result = context.getResources().getString(R.string.jalteren_incident_type_event);
                break;
            case POLICE:
                result = context.getResources().getString(R.string.jalteren_incident_type_police);
                break;
            case CONGESTION:
                result = context.getResources().getString(R.string.jalteren_incident_type_congestion);
                break;
            case HAZARD:
                result = context.getResources().getString(R.string.jalteren_incident_type_hazard);
                break;
            case ACCIDENT:
                result = context.getResources().getString(R.string.jalteren_incident_type_accident);
                break;

            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * Picks the first non-empty value among full description, short description and title. For
     * example, full "" and short "Lane blocked" gives "Lane blocked"; if both are empty or null
     * the type title is used, and that can itself be empty.
     */
    public static String getDescription(Context context, Incident incident) {
        String fullDescription = "";

        if (incident.getFullDescription() != null) {
            fullDescription = incident.getFullDescription();
        }

        if (TextUtils.isEmpty(fullDescription) && incident.getShortDescription() != null) {
            fullDescription = incident.getShortDescription();
        }

        if (TextUtils.isEmpty(fullDescription)) {
            fullDescription = getTitle(context, incident);
        }
        return fullDescription;
    }

    /**
     * Returns the stored kilometre distance, converted to miles only when the units preference is
     * MILES; any other setting keeps kilometres.
     */
    public static double getDistanceAsDouble(Incident incident) {
        double distanceKM = incident.getDistanceKM();
        if (UserPreferences.getSettingUnits() == UserPreferences.Unit.MILES) {
            return GeoUtils.kmToMI(distanceKM);
        }
        return distanceKM;
    }

    /**
     * Minutes elapsed since the start time, truncated toward zero; for example, a start 150000 ms
     * ago gives 2, and a start in the future gives a negative value. A missing start time returns
     * Long.MAX_VALUE, which places it after every real value in an ascending sort.
     */
    public static long getReportedTimeAsLong(Incident incident) {
        if (incident.getStartTime() != null) {
            return TimeUnit.MINUTES.convert(System.currentTimeMillis() - incident.getStartTime().getTime(), TimeUnit.MILLISECONDS);
        }
        return Long.MAX_VALUE;
    }

}
