/*
 * Priority get and set plus last-location lookup, combined with the Shutdownable contract.
 */
package com.jalteren.sdk.geolocation;

import android.location.Location;

import com.jalteren.sdk.Shutdownable;

public interface LocationSettings extends Shutdownable {
    void setPriority(Integer newPriority);

    Integer getPriority();

    Location getLastLocation();
}
