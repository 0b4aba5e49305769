/*
 * Base for sync steps that read or change a cache manager handed in at construction.
 */
package com.jalteren.sdk.calendarsync;

import com.jalteren.sdk.cache.ICacheManager;

abstract class CacheSyncAction<T extends SyncStep> extends SyncStep<T> {
    protected final ICacheManager cacheManager;

    CacheSyncAction(final ICacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }
}
