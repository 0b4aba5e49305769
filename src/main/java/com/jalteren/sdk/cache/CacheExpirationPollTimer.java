/*
 * Schedules a repeating tick on an Android Handler and forwards each tick to a listener. The
 * builder creates the thread, handler and first task, and the manager's release clears them.
 */
package com.jalteren.sdk.cache;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.TimeUnit;

final class CacheExpirationPollTimer {
    final class PollTask implements Runnable {
        @Override
        public final void run() {
            if (listener != null)
                listener.onCacheExpirationPollTimerTick();
            // The handler is read once into a local so the null check and the repost use the same
            // reference; once release has nulled the field, the task stops rescheduling itself.
            Handler h = handler;
            if (h != null)
                h.postDelayed(this, periodMillis);
        }
    }

    public interface ICacheExpirationPollTimerListener {
        void onCacheExpirationPollTimerTick();
    }

    static final long DEFAULT_PERIOD_MS = TimeUnit.MINUTES.toMillis(3);
    final long periodMillis;
    private final ICacheExpirationPollTimerListener listener;
    Handler handler;
    PollTask pollTask;
    HandlerThread thread;
    boolean running;

    CacheExpirationPollTimer(long periodMillis, ICacheExpirationPollTimerListener listener) {
        this.periodMillis = periodMillis;
        this.listener = listener;
    }
}
