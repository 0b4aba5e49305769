/*
 * Wraps the process-wide LocalBroadcastManager for the given context and exposes it through a
 * public final field.
 */
package com.jalteren.sdk.autotelligent.trip;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

public final class LocalBroadcaster {
    public final LocalBroadcastManager broadcastManager;
    public LocalBroadcaster(final Context context) {
        super();
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
    }
}
