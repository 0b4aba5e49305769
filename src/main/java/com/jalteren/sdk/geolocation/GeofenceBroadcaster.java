/*
 * Turns geofence ids into local broadcast actions and sends or subscribes to them through
 * LocalBroadcastManager. GeofenceIntentService calls sendLocationBroadcast with the action for
 * each triggering fence, while callers register a receiver per fence id and transition. Each
 * receiver is kept in a map by action, so it can later be unregistered by id alone.
 */
package com.jalteren.sdk.geolocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * Delivers geofence transitions as local broadcasts
 */
public final class GeofenceBroadcaster {

    private final LocalBroadcastManager localBroadcastManager;
    /**
     * ArrayMap is not thread-safe, which is why every public register and unregister method is
     * synchronized.
     */
    private final Map<String, BroadcastReceiver> receivers;

    public GeofenceBroadcaster(Context context) {
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        receivers = new ArrayMap<String, BroadcastReceiver>();
    }

    /**
     * The location travels under "_location", the key LocationBroadcastReceiver reads.
     */
    final void sendLocationBroadcast(String action, Location location) {
        Intent intent = new Intent(action);
        intent.putExtra("_location", location);
        localBroadcastManager.sendBroadcast(intent);
    }

    public final synchronized void registerEnterReceiver(final String geofenceId, final BroadcastReceiver receiver) {
        addReceiver(enterAction(geofenceId), receiver);
    }

    public final synchronized void registerExitReceiver(final String geofenceId, final BroadcastReceiver receiver) {
        addReceiver(exitAction(geofenceId), receiver);
    }

    public final synchronized void registerDwellReceiver(final String geofenceId, final BroadcastReceiver receiver) {
        addReceiver(dwellAction(geofenceId), receiver);
    }

    private void addReceiver(String action, BroadcastReceiver receiver) {
        receivers.put(action, receiver);
        IntentFilter filter = new IntentFilter(action);
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    public final synchronized void unregisterEnterReceiver(final String geofenceId) {
        removeReceiver(enterAction(geofenceId));
    }

    public final synchronized void unregisterExitReceiver(final String geofenceId) {
        removeReceiver(exitAction(geofenceId));
    }

    public final synchronized void unregisterDwellReceiver(final String geofenceId) {
        removeReceiver(dwellAction(geofenceId));
    }

    /**
     * An id never registered, or already removed, finds no map entry and is skipped.
     */
    private void removeReceiver(String action) {
        BroadcastReceiver receiver = receivers.remove(action);
        if (receiver != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }

    /**
     * Action is prefix, colon and id. For example, id "home" gives
     * "com.jalteren.sdk.geofence.TRANSITION_ENTER:home".
     */
    static String enterAction(String geofenceId) {
        return "com.jalteren.sdk.geofence.TRANSITION_ENTER" + ":" + geofenceId;
    }

    /**
     * Same prefix, colon and id pattern as enterAction; for example "home" gives
     * "com.jalteren.sdk.geofence.TRANSITION_EXIT:home".
     */
    static String exitAction(String geofenceId) {
        return "com.jalteren.sdk.geofence.TRANSITION_EXIT" + ":" + geofenceId;
    }

    static String dwellAction(String geofenceId) {
        return "com.jalteren.sdk.geofence.TRANSITION_DWELL" + ":" + geofenceId;
    }
}
