/*
 * Holds one trip's id, recorded locations and start time; the no-argument constructor assigns a
 * random UUID string as the id.
 */
package com.jalteren.sdk.autotelligent.trip;

import android.location.Location;

import java.util.List;
import java.util.UUID;

final class TripSession {
	final String id;
	List<Location> locations;
	long startTime;
	
	TripSession() {
		this(UUID.randomUUID().toString());
	}
	
	TripSession(final String id) {
		this.id = id;
	}
}
