package com.jalteren.sdk.cache;

import java.util.List;

/**
 * A key-value cache whose items can carry a tag and an expiration policy.
 */
public interface ICacheManager {
    /**
     * Releases the backing store and stops the expiration polling.
     */
    void release();

    int count();

    CacheItem add(String key, Object value);

    CacheItem add(String key, Object value, String tag);

    CacheItem add(String key, Object value, ICacheItemExpirationPolicy policy);

    CacheItem add(String key, Object value, String tag, ICacheItemExpirationPolicy policy);

    boolean contains(String key);

    void remove(String key);

    void removeByTag(String tag);

    /**
     * The value, or null when the key is missing or has expired.
     */
    Object get(String key);

    <T> List<T> getAll(Class<T> type);

    List<Object> getAllByTag(String tag);

    void clear();
}
