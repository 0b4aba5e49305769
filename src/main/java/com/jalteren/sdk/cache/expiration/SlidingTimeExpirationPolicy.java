/*
 * Expires an item once it has gone longer than a fixed duration without access. attach seeds the
 * last-touch time from the item, notifyChanged (called by CacheItem.touch) moves it to now, and
 * hasExpired compares it against the clock.
 */
package com.jalteren.sdk.cache.expiration;

import com.jalteren.sdk.cache.CacheItem;
import com.jalteren.sdk.cache.ICacheItemExpirationPolicy;

import java.util.Date;

public class SlidingTimeExpirationPolicy implements ICacheItemExpirationPolicy {

    // ------------------------------------------------------------------------------------------
    // Members
    // ------------------------------------------------------------------------------------------

    private final long durationMillis;
    /**
     * This stays 0 until attach or notifyChanged sets it.
     */
    private long lastTouchTime;

    // ------------------------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------------------------

    /**
     * Initializes a new instance of the SlidingTimeExpirationPolicy
     */
    public SlidingTimeExpirationPolicy(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    // ------------------------------------------------------------------------------------------
    // ICacheItemExpirationPolicy Implementation
    // ------------------------------------------------------------------------------------------

    @Override
    public final void attach(CacheItem item) {
        if (item != null) {
            // A missing access time falls back to the current time, so the countdown starts at
            // attachment.
            if(item.getLastAccessTime() == null)
                lastTouchTime = new Date().getTime();
            else
                lastTouchTime = item.getLastAccessTime().getTime();
        }
    }

    @Override
    public void notifyChanged() {
        this.lastTouchTime = new Date().getTime();
    }

    @Override
    public boolean hasExpired() {
        // get the current time in milliseconds
        long now = new Date().getTime();

        // determine our expiration time is the last time the cache was touched
        // plus the specified duration
        long lastTouchPlusDuration = this.lastTouchTime + this.durationMillis;
        // The comparison is strict: with lastTouchTime 1000 and duration 60000, the item is still
        // live at 61000 and expired from 61001.
        return lastTouchPlusDuration < now;
    }

    @Override
    public String toString() {
        return "Sliding - last access: " + lastTouchTime + ", duration: " + durationMillis;
    }
}
