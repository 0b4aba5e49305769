package com.jalteren.sdk.cache.store;

import com.jalteren.sdk.cache.CacheItem;

/**
 * Interface for the serialization/deserialization of cache items
 */
interface CacheItemCodec
{
    /**
     * Constructs storable byte[] from the CacheItem instance
     */
    byte[] toBytes(CacheItem cacheItem);

    /**
     * Constructs CacheItem object using byte[] as an input
     */
    CacheItem fromBytes(byte[] bytes);
}
