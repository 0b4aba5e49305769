package com.jalteren.sdk.cache;

import java.util.Map;

/**
 * Where a cache keeps its items beyond memory.
 */
public interface ICacheBackingStore {
    /**
     * Every stored item, by key.
     */
    Map<String, CacheItem> getAll();

    CacheItem get(String key);

    boolean contains(String key);

    void add(CacheItem cacheItem);

    void remove(CacheItem cacheItem);

    void update(CacheItem cacheItem);

    void clear();

    /**
     * Frees the store's resources; it is not used afterwards.
     */
    void release();
}
