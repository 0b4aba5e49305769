/*
 * Base receiver that passes the "_location" extra of a GeofenceBroadcaster broadcast to
 * onLocation, which gets null when the extra is absent.
 */
package com.jalteren.sdk.geolocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

public abstract class LocationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        onLocation((Location) intent.getParcelableExtra("_location"));
    }

    public abstract void onLocation(final Location location);
}
