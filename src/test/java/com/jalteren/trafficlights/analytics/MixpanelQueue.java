package com.jalteren.trafficlights.analytics;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Reads the events Mixpanel keeps in its queue (its own database) until it sends them. */
public final class MixpanelQueue
{
    /** The properties of the last queued event of that name; waits for Mixpanel's worker to store it. */
    public static JSONObject lastEvent(String name) throws Exception
    {
        final File file = RuntimeEnvironment.getApplication().getDatabasePath("mixpanel");
        for (int i = 0; i < 200; i++) {
            if (file.exists()) {
                try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                     Cursor rows = db.rawQuery("SELECT data FROM events ORDER BY _id DESC", null)) {
                    while (rows.moveToNext()) {
                        final JSONObject event = new JSONObject(rows.getString(0));
                        if (name.equals(event.getString("event"))) {
                            return event.getJSONObject("properties");
                        }
                    }
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no " + name + " event in Mixpanel's queue");
    }
}
