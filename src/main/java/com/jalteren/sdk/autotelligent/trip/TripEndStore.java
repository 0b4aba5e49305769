/*
 * Reads and clears a pending trip-end flag kept in a private SharedPreferences file, using one
 * editor that is created up front and reused.
 */
package com.jalteren.sdk.autotelligent.trip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

final class TripEndStore {
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	
	@SuppressLint("CommitPrefEdits")
	TripEndStore(final Context context) {
        super();
        this.prefs = context.getSharedPreferences("com.jalteren.sdk.autotelligent.trip.recorder", 0);
        this.editor = this.prefs.edit();
    }
    public final boolean isTripEndPending() {
        return this.prefs.getBoolean("trip_end_pending", false);
    }
    public final void clearTripEnd() {
        // Removes the flag together with its set time; apply writes the change asynchronously.
        this.editor.remove("trip_end_pending").remove("trip_end_set_time").apply();
    }
}
