/*
 * Keeps SDK settings in a private SharedPreferences file opened by load, with one editor shared by
 * every setter. load must run before any getter or setter, since they dereference prefs or editor
 * directly and throw NullPointerException otherwise; repeated load calls keep the first file.
 * Setters commit synchronously.
 */
package com.jalteren.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.toolbox.HttpStack;

import java.util.Locale;

/**
 * Access to SDK settings and preferences, stored in the SDK's own SharedPreferences.
 */
public final class UserPreferences {
    protected static SharedPreferences prefs;
    protected static SharedPreferences.Editor editor;

    private static HttpStack httpStack;

    //#region public methods
    @SuppressLint("CommitPrefEdits")
    public static void load(Context context) {

        if (UserPreferences.prefs == null) {
            UserPreferences.prefs = context.getSharedPreferences("jalteren_sdk", Context.MODE_PRIVATE);
            UserPreferences.editor = prefs.edit();
        }
    }

    public static boolean loaded() {
        return prefs != null;
    }
    //#endregion

    //#region accessors/mutators for general settings

    public static HttpStack getHttpStack() {
        return httpStack;
    }

    public static String getInstallationIdHash() {
        return UserPreferences.prefs.getString("installation_id_hash", null);
    }

    public static void setInstallationIdHash(String value) {
        UserPreferences.editor.putString("installation_id_hash", value);
        // commit writes to disk before returning, so the value is persisted when this call ends.
        UserPreferences.editor.commit();
    }

    /**
     * Represents the preferred measurement unit. Possible values: MILES or METERS
     */
    public enum Unit {
        MILES, METERS
    }

    public static UserPreferences.Unit getSettingUnits() {
        // -1 marks an unset value; a stored 0 (the ordinal of MILES) gives MILES, and any other
        // non-negative value, such as 1 or 5, gives METERS.
        long unit = UserPreferences.prefs.getLong("unit", -1);
        if (unit >= 0) {
            return unit == Unit.MILES.ordinal() ? Unit.MILES : Unit.METERS;
        } else if (LocaleUtils.isCountryUnitsMiles(UserPreferences.getPreferredLocale().getCountry())) {
            return Unit.MILES;
        } else {
            return Unit.METERS;
        }
    }

    public static Locale getPreferredLocale() {
        String language = UserPreferences.prefs.getString("sdk_preferred_locale_language", null);
        String country = UserPreferences.prefs.getString("sdk_preferred_locale_country", null);

        Locale locale;

        // A country is used only together with a language; a stored country with no language falls
        // back to the device locale.
        if (!TextUtils.isEmpty(language)) {
            //app defined locale
            if (!TextUtils.isEmpty(country)) {
                locale = new Locale(language, country);
            } else {
                locale = new Locale(language);
            }
        } else {
            //fall back to the device locale
            locale = Locale.getDefault();
        }

        return locale;
    }

    public static String getStringSetting(String key, String defaultValue) {
        return UserPreferences.prefs.getString(key, defaultValue);
    }

    public static void setStringSetting(String key, String value) {
        if(key != null) {
            // Android treats a null value as removal of the key.
            editor.putString(key, value);
            UserPreferences.editor.commit();
        }
    }
    //#endregion
}
