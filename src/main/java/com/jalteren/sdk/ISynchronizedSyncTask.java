package com.jalteren.sdk;

/**
 * A sync task that must not run twice at once: it runs only when it gets its lock.
 */
public interface ISynchronizedSyncTask extends ISyncTask {
    boolean acquireSyncLock();

    void releaseSyncLock();
}
