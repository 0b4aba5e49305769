/*
 * Drives a repeating tick on the main thread's Handler. setIntervals posts the first tick after
 * the interval. Each tick calls onTick, subtracts the interval from the remaining budget, and then
 * either posts the next tick or stops and calls onTimeout. The value -2147483648 marks an interval
 * or budget as unset.
 */
package com.jalteren.sdk.phs;

import android.os.Handler;
import android.os.Looper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Timer scheduling on the main thread's Handler.
 */
final class PhsHandlerScheduler implements PhsScheduler {
	private static final Logger LOG = LoggerFactory.getLogger(PhsHandlerScheduler.class);
	private final Handler handler;
	protected final TimerCallback callback;
	private long shortIntervalMs = 15000;
	private long longIntervalMs = 120000;
	protected long remaining;
	protected int state;
    protected long interval;

	PhsHandlerScheduler(final TimerCallback callback) {
		this.callback = callback;
		this.handler = new Handler(Looper.getMainLooper());
		this.state = TimerState.IDLE;
	}

    protected final void scheduleNext() {
        // A stopped timer holds the marker interval, so later calls post nothing.
        if(interval != -2147483648L) {
            handler.postDelayed(tickRunnable, interval);
        }
    }

	@Override public final void stop() {
        this.remaining = -2147483648L;
        this.interval = -2147483648L;
        this.state = TimerState.IDLE;
        handler.removeCallbacks(tickRunnable);
	}

    /**
     * Stores the values and starts the timer: a tick every style1 ms until style2 ms have run out.
     */
    @Override public void setIntervals(final long style1, final long style2) {
        this.shortIntervalMs = style1;
        this.longIntervalMs = style2;
        this.interval = style1;
        this.remaining = style2;
        this.state = TimerState.ACTIVE;
        scheduleNext();
    }

    private final Runnable tickRunnable = new Runnable() {
        @Override public void run() {
            if (callback != null) callback.onTick();
            // With an interval of 15000 and a budget of 120000, the eighth tick brings remaining
            // to 0, stops the timer and calls onTimeout.
            if (remaining != -2147483648L) {
                remaining -= interval;
                if (remaining <= 0) {
                    // stop runs before onTimeout, so the callback sees an idle timer with no tick
                    // pending.
                    stop();
                    if (callback != null) callback.onTimeout();
                } else scheduleNext();
            } else scheduleNext(); // schedule forever
        }
    };
}
