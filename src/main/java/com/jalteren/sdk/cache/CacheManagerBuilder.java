package com.jalteren.sdk.cache;

import android.os.Handler;
import android.os.HandlerThread;

import com.jalteren.sdk.cache.store.NullBackingStore;

public final class CacheManagerBuilder {
    /**
     * Defaults to 300000 ms, so the first tick comes after 180000 ms and later ticks every 300000
     * ms.
     */
    private long expirationPollTime = 300000L;
    private ICacheBackingStore backingStore;
    private boolean keepCacheInMemory = true;

    /**
     * The number of milliseconds between each poll for expired items
     */
    public final CacheManagerBuilder setExpirationPollTime(long time) {
        this.expirationPollTime = time;
        return this;
    }

    /**
     * The backing store implementation
     */
    public final CacheManagerBuilder setBackingStore(ICacheBackingStore backingStore) {
        this.backingStore = backingStore;
        return this;
    }

    /**
     * Should the cache keep a copy of  the cache in memory or always load from the backing store
     */
    public final CacheManagerBuilder setKeepCacheInMemory(boolean keepCacheInMemory) {
        this.keepCacheInMemory = keepCacheInMemory;
        return this;
    }

    public final ICacheManager build() {
        // Without a store, a null store stands in so that storage calls need no null checks.
        if (this.backingStore == null)
            backingStore = new NullBackingStore();

        CacheStorage storage = new CacheStorage(backingStore, keepCacheInMemory);
        // A period of zero or less disables polling. Expired items are then removed only when
        // read.
        CacheExpirationPollTimer timer = this.expirationPollTime <= 0 ? null :
                new CacheExpirationPollTimer(this.expirationPollTime, storage);
        // start the expiration poll timer on its own thread
        if (timer != null && !timer.running) {
            timer.running = true;
            timer.thread = new HandlerThread(
                    "CacheExpirationThread", 1);
            timer.thread.start();
            timer.handler = new Handler(timer.thread.getLooper());
            timer.pollTask = timer.new PollTask();
            // The first tick is capped at three minutes. PollTask then repeats at the full period.
            timer.handler.postDelayed(timer.pollTask, Math.min(
                    CacheExpirationPollTimer.DEFAULT_PERIOD_MS, timer.periodMillis));
        }

        // The manager takes ownership of the timer and stops it in release().
        return new CacheManagerImpl(storage, timer);
    }
}
