package com.jalteren.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * Helpers around a Context.
 */
public final class ContextUtils {
    private ContextUtils() {
    }

    /**
     * Unregisters the receiver; one that is not registered (any more) is ignored.
     */
    public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }
}
