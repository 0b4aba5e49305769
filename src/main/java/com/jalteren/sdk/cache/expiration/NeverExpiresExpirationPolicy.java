package com.jalteren.sdk.cache.expiration;

import com.jalteren.sdk.cache.CacheItem;
import com.jalteren.sdk.cache.ICacheItemExpirationPolicy;

/**
 * An expiration policy that never expires
 */
public final class NeverExpiresExpirationPolicy implements ICacheItemExpirationPolicy {
    @Override
    public final boolean hasExpired() {
        return false;
    }

    /**
     * No state, so accesses and attaching change nothing.
     */
    @Override
    public final void notifyChanged() {
        // nothing to do here
    }

    @Override
    public final String toString() {
        return "Never expires";
    }

    @Override
    public final void attach(CacheItem item) {
        // nothing to do here
    }
}
