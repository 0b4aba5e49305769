/*
 * Stores every config value as a string in one private SharedPreferences file. It keeps the
 * context so that sections can reach the LocalBroadcastManager.
 */
package com.jalteren.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SdkConfigPreferences {
    private static final Logger logger = LoggerFactory.getLogger(SdkConfigPreferences.class);

    /**
     * Every instance opens this same file, so the manager, the sections and the sync task all
     * share one set of values.
     */
    private static final String PREF_NAME = "jalteren_sdk_config_preferences";

    /**
     * Read by SdkConfigSection to get its LocalBroadcastManager.
     */
    final Context context;
    private final SharedPreferences sharedPreferences;

    SdkConfigPreferences(Context context) {
        this(context, context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
    }

    private SdkConfigPreferences(Context context, SharedPreferences sharedPreferences) {
        this.context = context;
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Returns null when the key is absent.
     */
    public String getValue(String key) {
        return sharedPreferences.getString(key, null);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after this call sees the new value. Passing a null value removes the key.
     */
    public void putValue(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }
}
