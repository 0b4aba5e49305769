/*
 * Shared base for the backing stores: it keeps the context and creator info for subclasses to use.
 * Its release does nothing unless a subclass overrides it.
 */
package com.jalteren.sdk.cache.store;

import android.content.Context;

import com.jalteren.sdk.cache.ICacheBackingStore;

/**
 * Base of the backing stores that BackingStoreFactory creates.
 */
public abstract class BackingStoreBase implements ICacheBackingStore {
    protected final Context context;
    protected final BackingStoreCreatorInfo creatorInfo;

    protected BackingStoreBase(Context context, BackingStoreCreatorInfo creatorInfo) {
        this.context = context;
        this.creatorInfo = creatorInfo;
    }

    @Override
    public void release() {
    }
}
