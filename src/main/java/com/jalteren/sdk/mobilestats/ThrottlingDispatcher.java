/*
 * Merges the events of several stats sources into one listener and drops repeats that arrive too
 * fast. start registers this object as the listener of every wrapped source, and stop stops them
 * all. onEvent passes each event on unless it repeats the type last passed within
 * minCollectionInterval. A passed non-TIME event restarts every TimerStatsSource, so timer ticks
 * are counted from it.
 */
package com.jalteren.sdk.mobilestats;

import android.content.Context;

import com.jalteren.sdk.config.MobileStatsConfig;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Throttles events from multiple sources to respect specified configuration limits.
 */
class ThrottlingDispatcher implements StatsSource, StatsSource.StatsListener {
    private final static Logger log = LoggerFactory.getLogger(ThrottlingDispatcher.class);
    private long minCollectionInterval;
    private long lastEventTime;
    private StatsEvent currentEvent;
    private StatsListener listener;
    private List<StatsSource> sources;

    ThrottlingDispatcher(MobileStatsConfig config, StatsSource... sources) {
        this.minCollectionInterval = config.getMinStatsCollectionInterval();
        this.sources = Arrays.asList(sources);
    }

    @Override
    public void start(Context context, StatsListener listener) {
        this.listener = listener;
        for (StatsSource source : this.sources) {
            source.start(context, this);
        }
    }

    @Override
    public void stop() {
        for (StatsSource source : this.sources) {
            source.stop();
        }
    }

    @Override
    public void onEvent(final StatsEvent event) {
        // The very first event always passes and sets the clock.
        if (currentEvent == null) {
            currentEvent = event;
            lastEventTime = System.currentTimeMillis();
            this.listener.onEvent(currentEvent);
            return;
        }

        // Restrict stats collection in case it happens too frequently.
        long currentTime = System.currentTimeMillis();
        long timePast = currentTime - this.lastEventTime;
        // The clock moves on every event, suppressed or not. With a 60000 ms minimum, CALLs at 0,
        // 30000 and 80000 pass only the first, since the gaps are 30000 and 50000. A TIME at 90000
        // then passes because its type differs.
        this.lastEventTime = currentTime;

        if (currentEvent.equals(event) && timePast < minCollectionInterval) {
            Long.valueOf(this.minCollectionInterval);
            return;
        }

        if (event.type != StatsEvent.EventType.TIME) {
            for (StatsSource src : this.sources) {
                if (src instanceof TimerStatsSource) {
                    TimerStatsSource timerSrc = (TimerStatsSource) src;
                    timerSrc.reschedule();
                }
            }
        }

        currentEvent = event;
        this.listener.onEvent(currentEvent);
    }
}
