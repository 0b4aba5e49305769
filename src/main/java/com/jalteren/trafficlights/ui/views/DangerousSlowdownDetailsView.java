/*
 * Fills a details panel for one dangerous slowdown: a severity icon beside the title, how long ago
 * it began, the distance from the current location, and a sentence built from severity, speed
 * change, direction and road name. Views are bound with ButterKnife and dependencies are injected
 * in onFinishInflate. Both steps are skipped in the layout editor. setItem therefore needs
 * onFinishInflate to have run first, or the view fields are still null.
 */
package com.jalteren.trafficlights.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.ui.map.slowdowns.DangerousSlowdownsDisplayUtils;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.di.ComponentManager;
import com.jalteren.trafficlights.util.IncidentFormatter;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DangerousSlowdownDetailsView extends DetailsView<DangerousSlowdown> {
    /**
     * Assigned by the binding class during ButterKnife.bind; null until then.
     */
    @BindView(R.id.dangerous_slowdown_title)
    protected TextView titleView;
    @BindView(R.id.dangerous_slowdown_time)
    protected TextView timeView;
    @BindView(R.id.dangerous_slowdown_details)
    protected TextView detailsText;
    @BindView(R.id.dangerous_slowdown_distance)
    protected TextView distanceText;

    public DangerousSlowdownDetailsView(Context context) {
        super(context);
    }

    public DangerousSlowdownDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DangerousSlowdownDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DangerousSlowdownDetailsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In edit mode, injection and binding are skipped, so setItem cannot be used there.
        if (!isInEditMode()) {
            ComponentManager.INSTANCE.main().injectSlowdownDetails(this);
            ButterKnife.bind(this);
        }
    }

    @Override
    public final void setItem(Object object) {
        // A non-DangerousSlowdown object throws ClassCastException.
        DangerousSlowdown item = (DangerousSlowdown)object;

        super.setItem(item);

        // Set drawable
        int iconId;
        switch (item.getSeverity()) {
            // Unknown severities share the SEVERITY_1 icon through the default label, which also
            // makes iconId definitely assigned.
            case SEVERITY_1: default:
                iconId = R.drawable.ic_incident_detail_slowdown_sev_1;
                break;
            case SEVERITY_2:
                iconId = R.drawable.ic_incident_detail_slowdown_sev_2;
                break;
            case SEVERITY_3:
                iconId = R.drawable.ic_incident_detail_slowdown_sev_3;
                break;
            case SEVERITY_4:
                iconId = R.drawable.ic_incident_detail_slowdown_sev_4;
                break;
            case SEVERITY_5:
                iconId = R.drawable.ic_incident_detail_slowdown_sev_5;
                break;
        }
        Drawable drawable = CompatUtils.getDrawable(getContext(), iconId);
        // The icon goes at the start of the title at its intrinsic size.
        titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        // Time since dangerous slowdown
        CharSequence reportTimeString = "";
        if(item.getOccurrenceStartTimeUtc() != null) {
            // Elapsed time from now back to the start; negative if the start lies in the future.
            long milliseconds = new Date().getTime() - item.getOccurrenceStartTimeUtc().getTime();
            int minutes = (int)TimeUnit.MILLISECONDS.toMinutes(milliseconds);
            int hours = (int)TimeUnit.MILLISECONDS.toHours(milliseconds);
            int days = (int)TimeUnit.MILLISECONDS.toDays(milliseconds);

            // Less than a minute, or a future start, still shows as one minute, so when days and
            // hours are zero the minutes branch always formats a value.
            if(minutes <= 0) {
                minutes = 1;
            }

            Resources res = getContext().getResources();
            // The largest unit wins. For example, 90 minutes gives days 0, hours 1 and minutes 90,
            // so the hours plural is formatted with 1. Three days gives days 3, and hours and
            // minutes are ignored.
            if(days > 0) {
                reportTimeString = String.format(Locale.getDefault(),
                        res.getQuantityString(R.plurals.incidents_reported_days, days),
                        days);
            } else if(hours > 0) {
                reportTimeString = String.format(Locale.getDefault(),
                        res.getQuantityString(R.plurals.incidents_reported_hours, hours),
                        hours);
            } else if(minutes > 0) {
                reportTimeString = String.format(Locale.getDefault(),
                        res.getQuantityString(R.plurals.incidents_reported_minutes, minutes),
                        minutes);
            }
        }
        timeView.setText(reportTimeString);

        // Distance to dangerous slowdown from current location
        Double distance = DangerousSlowdownsDisplayUtils.getDistanceFromCurrentLocation(item);
        // With no known distance, the distance field is hidden.
        if (distance == null) {
            distanceText.setVisibility(GONE);
        } else {
            String distanceString = IncidentFormatter.formatDistance(getContext(), distance.doubleValue());
            distanceText.setText(distanceString);
        }

        // Dangerous slowdown details
        // Severity
        String severityString;
        switch (item.getSeverity()) {
            // Unknown severities fall back to the severity 1 wording, as with the icon above.
            case SEVERITY_1: default:
                severityString = getContext().getString(R.string.dangerous_slowdown_severity_1);
                break;
            case SEVERITY_2:
                severityString = getContext().getString(R.string.dangerous_slowdown_severity_2);
                break;
            case SEVERITY_3:
                severityString = getContext().getString(R.string.dangerous_slowdown_severity_3);
                break;
            case SEVERITY_4:
                severityString = getContext().getString(R.string.dangerous_slowdown_severity_4);
                break;
            case SEVERITY_5:
                severityString = getContext().getString(R.string.dangerous_slowdown_severity_5);
                break;
        }

        // Direction
        String directionString;
        switch (item.getDirection()) {
            case EASTBOUND:
                directionString = getContext().getString(R.string.dangerous_slowdown_direction_east);
                break;
            case WESTBOUND:
                directionString = getContext().getString(R.string.dangerous_slowdown_direction_west);
                break;
            case NORTHBOUND:
                directionString = getContext().getString(R.string.dangerous_slowdown_direction_north);
                break;
            case SOUTHBOUND:
                directionString = getContext().getString(R.string.dangerous_slowdown_direction_south);
                break;
            case CLOCKWISE:
                directionString = getContext().getString(R.string.dangerous_slowdown_direction_clockwise);
                break;
            case COUNTERCLOCKWISE:
                directionString = getContext().getString(R.string.dangerous_slowdown_direction_counterclockwise);
                break;
            default:
                // Unlisted directions give null, which the next step turns into an empty string.
                directionString = null;
                break;
        }
        // A null or empty direction adds no direction text; otherwise the name is wrapped in the
        // direction format string. For example, EASTBOUND gives the east label placed inside that
        // format.
        directionString = TextUtils.isEmpty(directionString) ?
                "" :
                getContext().getString(R.string.dangerous_slowdown_direction_format, directionString);

        // The speed delta is formatted as miles per hour.
        String speedDeltaString = getContext().getString(R.string.speed_miles_per_hour, item.getSpeedDelta());
        String roadNameString = item.getRoadName();

        // Arguments are passed in the order severity, speed, direction, road name, and the
        // description format's placeholders must follow that order.
        detailsText.setText(getContext().getString(R.string.dangerous_slowdown_description_format,
                severityString, speedDeltaString, directionString, roadNameString));
    }
}
