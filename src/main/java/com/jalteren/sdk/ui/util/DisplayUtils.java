/*
 * Formats a distance with the unit label chosen in UserPreferences, and builds a wrap-content
 * SquareTextView carrying the R.id.text id.
 */
package com.jalteren.sdk.ui.util;

import android.content.Context;
import android.view.ViewGroup;

import com.google.maps.android.ui.SquareTextView;
import com.jalteren.sdk.ui.maps.R;
import com.jalteren.sdk.utils.UserPreferences;

import java.text.NumberFormat;

public class DisplayUtils {

    public enum DistanceWidth {
        NARROW, SHORT
    }

    public static CharSequence getFormattedDistance(Context context, double value, DistanceWidth width, NumberFormat format) {
        String units = "";
        // Only the label depends on the unit setting; value is formatted as given, so the caller
        // passes it already in miles or kilometres.
        if (UserPreferences.getSettingUnits() == UserPreferences.Unit.MILES) {
            units = context.getString(R.string.jalteren_units_miles);
        } else {
            units = context.getString(R.string.jalteren_units_km);
        }


        CharSequence result = "";
        // Each format string gets the formatted number and the unit label; a null width makes this
        // enum switch throw NullPointerException.
        switch(width){
            case NARROW:
                result = String.format(context.getString(R.string.jalteren_distance_format_narrow), format.format(value), units);
                break;
            case SHORT:
                result = String.format(context.getString(R.string.jalteren_distance_format_short), format.format(value), units);
                break;
        }
        return result;
    }
    public static SquareTextView makeSquareTextView(Context context) {

        SquareTextView view = new SquareTextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        // The fixed id lets code holding a parent find this view with findViewById.
        view.setId(R.id.text);
        return view;
    }
}
