/*
 * Captures one location probe as an immutable value and renders it for upload. Speed is stored in
 * miles per hour and heading is cut to whole degrees, while getSpeed converts back to meters per
 * second. distanceTo and hasMinDistanceTo let a recorder drop probes within 10 m of the previous
 * one. toQueryString joins the fields with '|' for the upload body. Equality and hashing cover
 * position, heading, speed, accuracy and vehicle ID, but not time.
 */
package com.jalteren.sdk.phs;

import android.location.Location;

import com.jalteren.sdk.utils.JalterenDateUtils;

/**
 * Immutable PHS representation of probe values
 */
public final class Phs {
	private final double latitude;
	private final double longitude;
	private final int heading;
	private final float speedMph;
	private final float horizontalAccuracy;
	private final long time;
	private final String anonymousVehicleId;
	
	/**
	 * Location returns 0 for a missing bearing, speed or accuracy, and PhsManager rejects such
	 * locations before calling this.
	 */
	public Phs(Location probe, String deviceId) {
		this(probe.getLatitude(), probe.getLongitude(), probe.getBearing(), probe.getSpeed(), probe.getAccuracy(), probe.getTime(), deviceId);
	}
	
	public Phs(double latitude, double longitude, float heading, float speedMps, float horizontalAccuracy, long unixTimeMs, String anonymousVehicleId) {
		this.latitude = latitude;
		this.longitude = longitude;
		// The cast drops the fraction, so 359.7 degrees becomes 359.
		this.heading = (int)heading;
		// Converts meters per second to miles per hour, so 10 m/s becomes about 22.37 mph.
		this.speedMph = speedMps * 2.2369363F;
		this.horizontalAccuracy = horizontalAccuracy;
		this.time = unixTimeMs;
		this.anonymousVehicleId = anonymousVehicleId;
	}

	public final double getLatitude() {
		return latitude;
	}

	public final double getLongitude() {
		return longitude;
	}

	public final String getAnonymousVehicleId() {
		return anonymousVehicleId;
	}

	public final int getHeading() {
		return heading;
	}

    /**
     * Speed in meters per second
     * @return the speed in meters per second
     */
	public final float getSpeed() {
		// Divides by the same factor, so a probe built with 10 m/s gives about 10 back, within
		// float rounding.
		return this.speedMph / 2.2369363F;
	}

	public final float getHorizontalAccuracy() {
		return horizontalAccuracy;
	}

	public final long getTime() {
		return this.time;
	}

    public final float[] distanceTo(Phs prevPhs) {
        if (prevPhs != null) {
            float[] res = new float[1];
            res[0] = 10.1f;
            // Location.distanceBetween writes the distance in meters into res[0].
            Location.distanceBetween(this.getLatitude(), this.getLongitude(), prevPhs.getLatitude(), prevPhs.getLongitude(), res);
            return res;
        } else {
            // With no previous probe the distance is 0, so hasMinDistanceTo(null) returns false.
            float[] res = new float[1];
            res[0] = 0f;
            return res;
        }
    }

    public final boolean hasMinDistanceTo(Phs prevPhs) {
        float[] prevLocDistance = this.distanceTo(prevPhs);
        // A distance of 10 m or more counts as a move, while 9.9 m returns false and marks the
        // probe as a repeat.
        return prevLocDistance[0] >= 10.0;
    }
	
	/**
	 * The vehicle ID is included only when includeAnonVid is true. The upload drain passes true,
	 * while toString passes false.
	 */
	public final String toQueryString(boolean includeAnonVid) {
		String time = JalterenDateUtils.getCSTimeFormatFromMS(this.time);
		StringBuilder builder = new StringBuilder();
		builder.append(latitude).append('|'); // latitude
		builder.append(longitude).append('|'); // longitude
		builder.append(heading).append('|'); // heading
		builder.append(speedMph).append('|'); // speed
		builder.append(time).append('|'); // time
		if (includeAnonVid) builder.append(anonymousVehicleId).append('|'); // anonymized vehicle ID
		builder.append(horizontalAccuracy);
		return builder.toString();
	}
	
	/**
	 * Time is left out here and in equals, so two probes with the same position, speed, heading,
	 * accuracy and ID but different times are equal.
	 */
	@Override public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((anonymousVehicleId == null) ? 0 : anonymousVehicleId.hashCode());
		result = prime * result + heading;
		result = prime * result + Float.floatToIntBits(horizontalAccuracy);
		long temp = Double.doubleToLongBits(latitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(longitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + Float.floatToIntBits(speedMph);
		return result;
	}

	@Override public final boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		Phs other = (Phs) obj;
		if (anonymousVehicleId == null) {
			if (other.anonymousVehicleId != null) return false;
		} else if (!anonymousVehicleId.equals(other.anonymousVehicleId)) return false;
		if (heading != other.heading) return false;
		if (Float.floatToIntBits(horizontalAccuracy) != Float.floatToIntBits(other.horizontalAccuracy)) return false;
		if (Double.doubleToLongBits(latitude) != Double.doubleToLongBits(other.latitude)) return false;
		if (Double.doubleToLongBits(longitude) != Double.doubleToLongBits(other.longitude)) return false;
		return Float.floatToIntBits(speedMph) == Float.floatToIntBits(other.speedMph);
	}
    
	@SuppressWarnings("hiding")
    @Override public final String toString() {
        return toQueryString(false);
    }
}
