/*
 * Exposes the app's default SharedPreferences, resolved once from the injected Context in the
 * constructor. The public field is not final, so callers can replace it.
 */
package com.jalteren.trafficlights.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import javax.inject.Inject;

public final class SharedPreferencesHolder {

    public SharedPreferences preferences;
    
    @Inject
    public SharedPreferencesHolder(final Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
}
