package com.jalteren.sdk.cache;

/**
 * Decides when a cache item has expired.
 */
public interface ICacheItemExpirationPolicy {
    boolean hasExpired();

    /**
     * Called when the item was accessed.
     */
    void notifyChanged();

    /**
     * Called when the policy is given to an item.
     */
    void attach(CacheItem item);
}
