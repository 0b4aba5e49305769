/*
 * Implements the public cache interface by delegating almost everything to a CacheStorage, and
 * owns the optional expiration poll timer. The add overloads all end in the four-argument form,
 * which builds the CacheItem and hands it to storage. release tears down the backing store and
 * then the timer's thread.
 */
package com.jalteren.sdk.cache;

import com.jalteren.sdk.cache.expiration.NeverExpiresExpirationPolicy;

import java.util.List;

final class CacheManagerImpl implements ICacheManager {
    private final CacheStorage storage;
    private final CacheExpirationPollTimer pollTimer;

    CacheManagerImpl(CacheStorage storage, CacheExpirationPollTimer pollTimer) {
        this.storage = storage;
        this.pollTimer = pollTimer;
    }

    @Override
    public final void release() {
        // The backing store is released before the timer stops, so a tick that is already running
        // can still reach the released store.
        this.storage.backingStore.release();
        if (this.pollTimer != null && pollTimer.running) {
            pollTimer.running = false;
            // Callbacks are removed and the handler field is nulled before the looper quits, so a
            // PollTask that is mid-run finds no handler and does not repost itself.
            pollTimer.handler.removeCallbacks(pollTimer.pollTask);
            pollTimer.handler = null;
            pollTimer.pollTask = null;
            pollTimer.thread.getLooper().quit();
            pollTimer.thread = null;
        }

    }

    @Override
    public final int count() {
        return this.storage.count();
    }

    @Override
    public final CacheItem add(String key, Object value) {
        // The cast picks the String-tag overload, so the default is no tag and a policy that never
        // expires.
        return add(key, value, (String) null);
    }

    @Override
    public final CacheItem add(String key, Object value, String tag) {
        return add(key, value, tag, new NeverExpiresExpirationPolicy());
    }

    @Override
    public final CacheItem add(String key, Object value, ICacheItemExpirationPolicy policy) {
        return add(key, value, null, policy);
    }

    @Override
    public final CacheItem add(String key, Object value, String tag, ICacheItemExpirationPolicy policy) {
        // The value must not be null because CacheItem.toString and the type checks in getAll
        // dereference it.
        if (value == null)
            throw new NullPointerException("Value can not be null");
        CacheItem item = new CacheItem(key, value, policy);
        // The tag is set while item.store is still null, so nothing reaches the backing store yet;
        // storage.put writes the complete item once.
        item.setTag(tag);
        this.storage.put(item);
        return item;
    }

    @Override
    public final boolean contains(String key) {
        return this.storage.contains(key);
    }

    @Override
    public final void remove(String key) {
        this.storage.remove(key);
    }

    @Override
    public final void removeByTag(String tag) {
        this.storage.removeByTag(tag);
    }

    @Override
    public final Object get(String key) {
        return this.storage.get(key);
    }

    @Override
    public final <T> List<T> getAll(Class<T> type) {
        return this.storage.getAll(type);
    }

    @Override
    public final List<Object> getAllByTag(String tag) {
        return this.storage.getAllByTag(tag);
    }

    @Override
    public final void clear() {
        this.storage.clear();
    }
}
