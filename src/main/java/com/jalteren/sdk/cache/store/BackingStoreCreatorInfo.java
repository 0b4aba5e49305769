package com.jalteren.sdk.cache.store;

/**
 * Info necessary to create a CacheStore impl.
 */
public final class BackingStoreCreatorInfo
{
    /**
     * Name of the cache (can be anything)
     */
    final String name;
    /**
     * Version of the cache (also part of the database name)
     */
    final int version;
    /**
     * Codec to use to serialize/deserialize cache items
     */
    final CacheItemCodec codec;

    /**
     * Default item serialization/deserialization codec uses gson
     */
    public BackingStoreCreatorInfo(String name)
    {
        // Version 1 is used when none is given, so the database name ends in "_v1".
        this(name, 1);
    }

    /**
     * Default item serialization/deserialization codec uses gson
     */
    public BackingStoreCreatorInfo(String name, int version)
    {
        // Each instance built this way gets its own new GsonItemCodec.
        this(name, version, new GsonItemCodec());
    }

    /**
     * Constructor with an explicit codec
     */
    public BackingStoreCreatorInfo(String name, int version, CacheItemCodec codec)
    {
        this.name = name;
        this.version = version;
        this.codec = codec;
    }
}
