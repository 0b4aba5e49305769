/*
 * Emits a TIME event every intervalMillis, taken from the maximum collection interval, by posting
 * a Runnable on a Handler that reposts itself after each tick. start posts the first tick one
 * interval later. reschedule drops pending ticks and restarts the full interval, and stop removes
 * every callback and message on the handler.
 */
package com.jalteren.sdk.mobilestats;

import android.content.Context;
import android.os.Handler;

import com.jalteren.sdk.config.MobileStatsConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A stats source which automatically collects the stats with certain intervals.
 */
class TimerStatsSource implements StatsSource {
    private static final Logger log = LoggerFactory.getLogger(TimerStatsSource.class);
    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates this
     * source, so ticks run on that thread.
     */
    protected final Handler handler = new Handler();
    protected long intervalMillis;
    protected StatsListener listener;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public final void run() {
            listener.onEvent(new StatsEvent(StatsEvent.EventType.TIME));
            handler.postDelayed(this, intervalMillis);
        }
    };

    TimerStatsSource(MobileStatsConfig config) {
        this.intervalMillis = config.getMaxStatsCollectionInterval();
    }

    @Override
    public void start(Context context, StatsListener listener) {
        Long.valueOf(this.intervalMillis);
        this.listener = listener;
        this.handler.postDelayed(tickRunnable, intervalMillis);
    }

    @Override
    public void stop() {
        this.handler.removeCallbacksAndMessages(null);
    }

    public void reschedule() {
        this.handler.removeCallbacksAndMessages(null);
        this.handler.postDelayed(tickRunnable, intervalMillis);
    }

}
