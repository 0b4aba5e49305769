/*
 * Copies the entries of one preferences file into another through a single editor. Each value from
 * getAll is matched by its runtime type to the right put call, and the whole batch is applied once
 * at the end.
 */
package com.jalteren.sdk.utils;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * Helpers around SharedPreferences.
 */
public final class SharedPreferencesUtils {
    private SharedPreferencesUtils() {
    }

    /**
     * Copies every value of one preferences file into another; keys the source lacks are kept.
     */
    @SuppressWarnings("unchecked")
    public static void copySharedPreferences(SharedPreferences from, SharedPreferences to) {
        final SharedPreferences.Editor editor = to.edit();
        for (Map.Entry<String, ?> entry : from.getAll().entrySet()) {
            final String key = entry.getKey();
            final Object value = entry.getValue();
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Set) {
                // Preferences can hold only string sets, which is what makes the unchecked cast
                // hold; a value of any other type matches no branch and is not copied.
                editor.putStringSet(key, (Set<String>) value);
            }
        }
        // apply makes the copy visible to readers of the target at once and writes it to disk in
        // the background.
        editor.apply();
    }
}
