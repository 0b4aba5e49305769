/*
 * Implements the backing store interface with no storage at all. Every write, clear and release
 * does nothing, get answers null and contains answers false. getAll returns a new empty HashMap on
 * each call, so a caller may modify it without affecting later calls.
 */
package com.jalteren.sdk.cache.store;

import com.jalteren.sdk.cache.CacheItem;
import com.jalteren.sdk.cache.ICacheBackingStore;

import java.util.HashMap;
import java.util.Map;

public final class NullBackingStore implements ICacheBackingStore
{
    @Override
    public final Map<String, CacheItem> getAll()
    {
        // A fresh map on each call, never shared between callers.
        return new HashMap<String, CacheItem>();
    }

    @Override
    public final CacheItem get(String key)
    {
        return null;
    }

    @Override
    public final boolean contains(String key)
    {
        return false;
    }

    @Override
    public final void add(CacheItem cacheItem)
    {
    }

    @Override
    public final void remove(CacheItem cacheItem)
    {
    }

    @Override
    public final void update(CacheItem cacheItem)
    {
    }

    @Override
    public final void clear()
    {
    }

    @Override
    public final void release()
    {
    }
}
