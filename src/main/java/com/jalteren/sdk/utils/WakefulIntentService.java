/*
 * Runs each intent's work while holding a partial wake lock: onStart takes a lock from
 * WakelockPool and stores its id in the intent as "lock_id", and onHandleIntent runs doWakefulWork
 * on the worker thread, then releases that id.
 */
package com.jalteren.sdk.utils;

import android.app.IntentService;
import android.content.Intent;

public abstract class WakefulIntentService extends IntentService {
    private final String serviceName;

    public WakefulIntentService(String name) {
        super(name);
        serviceName = name;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (intent != null) {
            final int lockId = WakelockPool.obtain(serviceName);
            intent.putExtra("lock_id", lockId);
        }

        super.onStart(intent, startId);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent != null) {
            doWakefulWork(intent);
            // An id of 0 means no lock was taken; release ignores it.
            final int lockId = intent.getIntExtra("lock_id", 0);
            WakelockPool.release(lockId);
        }
    }

    public abstract void doWakefulWork(Intent intent);
}
