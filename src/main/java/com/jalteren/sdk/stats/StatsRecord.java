package com.jalteren.sdk.stats;

import com.jalteren.sdk.mobilestats.StatsEvent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The metrics the collectors gathered for one stats event, keyed by their short wire names.
 */
public final class StatsRecord {
    public final StatsEvent event;
    public final Date timestamp;
    public final Map<String, Object> fields = new HashMap<String, Object>();

    public StatsRecord(StatsEvent event, Date timestamp) {
        this.event = event;
        this.timestamp = timestamp;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
    }

    /**
     * The values as they are sent: the fields plus the event's name as "tg", with the horizontal
     * accuracy "ha" rounded to whole metres.
     */
    public static Map<String, Object> convertJson(StatsRecord record) {
        final Map<String, Object> values = new HashMap<String, Object>(record.fields);
        values.put("tg", record.event.toString());
        final Object accuracy = values.get("ha");
        if (accuracy instanceof Number) {
            values.put("ha", Math.round(((Number) accuracy).floatValue()));
        }
        return values;
    }
}
