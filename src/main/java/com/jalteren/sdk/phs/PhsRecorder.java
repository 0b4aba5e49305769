/*
 * The recorder accepts locations, returns and clears its queued probes as one string, and can be
 * shut down.
 */
package com.jalteren.sdk.phs;

import android.location.Location;

import com.jalteren.sdk.Shutdownable;
import com.jalteren.sdk.geolocation.LocationSettings;

public interface PhsRecorder extends Shutdownable {
	public PhsRecorder setLocationListener(final LocationSettings locationListener);
	
	public void recordLocation(Location location);

    String drainQueryString();
}
