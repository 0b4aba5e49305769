/*
 * Turns trip, location, activity, geofence and Bluetooth events into intents that share one
 * action, each tagged with a numeric "_message" id and its own extras, and hands them to the
 * chosen constant. STUB drops every intent, while BROADCAST sends it through
 * LocalBroadcastManager. Enum constants are single instances, so the manager stored by withContext
 * is shared by every caller of BROADCAST. withContext must run before BROADCAST's first dispatch.
 */
package com.jalteren.sdk.autotelligent.trip;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

enum TripMessageDispatcher {
	/**
	 * Returns itself from withContext and ignores the context, so callers can use either constant
	 * in the same way.
	 */
	STUB {
		@Override
		final TripMessageDispatcher withContext(Context context) {
			return this;
		}
		@Override
		final void dispatch(final Intent intent) {
			// this dispatcher intentionally does nothing
		}
	},
	
	BROADCAST {
		private LocalBroadcastManager broadcastManager;
		
		@Override
		final TripMessageDispatcher withContext(final Context context) {
			// Stores the manager on the constant itself, so a later call with another context
			// replaces the stored reference for every caller.
			this.broadcastManager = LocalBroadcastManager.getInstance(context);
			return this;
		}
		
		@Override
		final void dispatch(final Intent intent) {
			// Throws NullPointerException if withContext was never called, because the field
			// starts as null.
			this.broadcastManager.sendBroadcast(intent);
		}
	};
	
    // ===============================================================
    // Public API
    // ===============================================================

    public void dispatchLocationChange(final Location location) {
        // A null location sends nothing here, whereas the other location-carrying methods put
        // whatever they receive into "_location".
        if (location != null) {
            final Intent intent = getIntent(10);
            intent.putExtra("_location", location);
            this.dispatch(intent);
        }
    }

    public void dispatchBufferWrite(final Location location) {
        final Intent intent = getIntent(0);
        intent.putExtra("_location", location);
        this.dispatch(intent);
    }

    public void dispatchRecordWrite(final Location location) {
        final Intent intent = getIntent(1);
        intent.putExtra("_location", location);
        this.dispatch(intent);
    }

    public void dispatchActivityChange(final int activity) {
        final Intent intent = getIntent(9);
        intent.putExtra("_activity", activity);
        this.dispatch(intent);
    }

    public void dispatchTripStart() {
        this.dispatch(getIntent(2));
    }

    public void dispatchTripEnd() {
        this.dispatch(getIntent(3));
    }

    public void dispatchTripResume() {
        this.dispatch(getIntent(4));
    }

    public void dispatchTripAbort(final int reason) {
        // Abort and delete both carry "_reason" but use different message ids, 5 and 6, so
        // receivers must check "_message" before reading extras.
        final Intent intent = getIntent(5);
        intent.putExtra("_reason", reason);
        this.dispatch(intent);
    }

    public void dispatchTripDelete(final int reason) {
        final Intent intent = getIntent(6);
        intent.putExtra("_reason", reason);
        this.dispatch(intent);
    }

    public void dispatchTripVeto() {
        this.dispatch(getIntent(7));
    }

    /**
     * "_count" is the int passed by the caller, unchanged; no range is checked.
     */
    public void dispatchTripUpload(final int count) {
        final Intent intent = getIntent(8);
        intent.putExtra("_count", count);
        this.dispatch(intent);
    }

    public void dispatchGeofenceSet(final String id, final Location location) {
        // Geofence set, enter and exit put both "_geofence_id" and "_location", while delete (id
        // 12) carries only the id.
        final Intent intent = getIntent(11);
        intent.putExtra("_geofence_id", id);
        intent.putExtra("_location", location);
        this.dispatch(intent);
    }

    public void dispatchGeofenceDeleted(final String id) {
        final Intent intent = getIntent(12);
        intent.putExtra("_geofence_id", id);
        this.dispatch(intent);
    }

    public void dispatchGeofenceEnter(final String id, final Location location) {
        final Intent intent = getIntent(13);
        intent.putExtra("_geofence_id", id);
        intent.putExtra("_location", location);
        this.dispatch(intent);
    }

    public void dispatchGeofenceExit(final String id, final Location location) {
        final Intent intent = getIntent(14);
        intent.putExtra("_geofence_id", id);
        intent.putExtra("_location", location);
        this.dispatch(intent);
    }

    public void dispatchBluetoothHfpConnected(final int reason) {
        // Connect and disconnect reuse the "_reason" key, with ids 15 and 16.
        final Intent intent = getIntent(15);
        intent.putExtra("_reason", reason);
        this.dispatch(intent);
    }

    public void dispatchBluetoothHfpDisconnected(final int reason) {
        final Intent intent = getIntent(16);
        intent.putExtra("_reason", reason);
        this.dispatch(intent);
    }

    // ===============================================================
    // Private interface
    // ===============================================================

    private static Intent getIntent(final int messageId) {
        // Builds a new intent on each call, so extras added for one dispatch never carry over into
        // another.
        final Intent intent = new Intent("com.jalteren.sdk.autotelligent.trip.MESSAGE");
        intent.putExtra("_message", messageId);
        return intent;
    }

    // ===============================================================
    // Abstract interface
    // ===============================================================

	abstract void dispatch(final Intent intent);
	abstract TripMessageDispatcher withContext(Context context);
}
