/*
 * Hands out partial wake locks keyed by integer ids so that code on another thread can release
 * them by id later. initialize must run first; until it does, or without the WAKE_LOCK permission,
 * obtain returns 0, which release treats as no lock. The lock map and id counter are guarded by
 * synchronizing on the map.
 */
package com.jalteren.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.os.PowerManager;
import android.util.SparseArray;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WakelockPool {
    private static final Logger LOG = LoggerFactory.getLogger(WakelockPool.class);

    /**
     * Each lock is acquired with this timeout, so the system drops it after 60 seconds even if
     * release is never called.
     */
    private static final long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(60);

    private static PowerManager powerManager;
    private static boolean hasWakeLockPermission;


    private static final SparseArray<PowerManager.WakeLock> locks = new SparseArray<PowerManager.WakeLock>();
    private static int nextLockId = 1;

    /**
     * Looks up the power manager and checks the wake lock permission once.
     *
     * @param context
     */
    public static void initialize(Context context) {
        if (powerManager == null) {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            hasWakeLockPermission = Security.hasPermission(context, Manifest.permission.WAKE_LOCK);
        }
    }

    public static int obtain(String tag) {
        int lockId = 0;

        if (powerManager != null && hasWakeLockPermission) {
            synchronized (locks) {
                // Example: when nextLockId is Integer.MAX_VALUE, that id is handed out and the
                // counter overflows to Integer.MIN_VALUE before the check below resets it.
                lockId = nextLockId++;

                // Wrap around because 0 means "no lock"
                if (nextLockId <= 0) {
                    nextLockId = 1;
                }

                PowerManager.WakeLock lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
                // Without reference counting, one release call frees the lock.
                lock.setReferenceCounted(false);
                lock.acquire(TIMEOUT_MS);

                locks.put(lockId, lock);
            }
        }

        return lockId;
    }

    public static boolean release(int lockId) {
        boolean isSuccessful = false;

        if (lockId != 0) {
            synchronized (locks) {
                PowerManager.WakeLock lock = locks.get(lockId);
                if (lock != null) {
                    lock.release();
                    locks.remove(lockId);
                }
                // Any non-zero id reports true, even one that is not in the pool.
                isSuccessful = true;
            }
        }

        return isSuccessful;
    }

    public static void releaseAll() {
        synchronized (locks) {
            final int count = locks.size();
            for (int i = 0; i < count; ++i) {
                PowerManager.WakeLock wakeLock = locks.valueAt(i);

                try {
                    // isHeld skips locks whose timeout already expired, and failures are caught so
                    // every remaining lock is still visited before the map is cleared.
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                } catch (Exception e) {
                }
            }
            locks.clear();
            nextLockId = 1;
        }
    }
}
