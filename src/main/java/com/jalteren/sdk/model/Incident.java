/*
 * Models an incident record whose concrete subclasses supply every value through abstract getters,
 * with nested abstract value types for its parameterized description, community data, contributor
 * and delay impact. The final methods here derive a position from those getters. getLocation takes
 * the first tail point for congestion and otherwise asks the subclass for a fallback. getLatitude,
 * getLongitude, setDistance, hashCode and equals all read position through it. Equality and
 * hashing compare the getters field by field and require the same runtime class, and toString
 * renders the instance as JSON with Gson.
 */
package com.jalteren.sdk.model;

import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalteren.sdk.utils.GeoUtils;

import java.util.Date;
import java.util.List;

public abstract class Incident implements Parcelable {

	/**
	 * Each constant carries an integer code, and valueOf(int) below maps codes back to constants.
	 * A new constant needs both a distinct code here and a case in that switch, or its code will
	 * decode as UNKNOWN.
	 */
	public static enum IncidentType {
		/**
		 * Declaration order is not code order: LANE_CLOSURE (0x09) precedes HAZARD (0x08) and 0x05
		 * is unused, so ordinal() cannot stand in for the code.
		 */
		CONSTRUCTION(0x01), EVENT(0x02), CONGESTION(0x03), ACCIDENT(
				0x04), POLICE(0x06), ROAD_CLOSURE(0x07), LANE_CLOSURE(0x09), HAZARD(
				0x08), UNKNOWN(-1);

		final int value; // MUST be unique within this enum!

		IncidentType(int value) {
			this.value = value;
		}

		/**
		 * Overloads the enum's implicit valueOf(String) and never returns null. Any code without a
		 * case, for example 0x05 or 0x0A, falls to default and yields UNKNOWN, and so does -1,
		 * UNKNOWN's own code.
		 */
		public static IncidentType valueOf(int value) {
			IncidentType type = null;
			switch (value) {
			case 0x01:
				type = CONSTRUCTION;
				break;
			case 0x02:
				type = EVENT;
				break;
			case 0x03:
				type = CONGESTION;
				break;
			case 0x04:
				type = ACCIDENT;
				break;
			case 0x06:
				type = POLICE;
				break;
			case 0x07:
				type = ROAD_CLOSURE;
				break;
			case 0x08:
				type = HAZARD;
				break;
			case 0x09:
				type = LANE_CLOSURE;
				break;
			default:
				type = UNKNOWN;
			}
			return type;
		}
	}

	/**
	 * Codes ascend from 0 to 4 in declaration order, which compare below relies on.
	 */
	public static enum IncidentSeverity {
		MINIMAL_IMPACT(0), LOW_IMPACT(1), MODERATE_IMPACT(2), HIGH_IMPACT(3), SEVERE_IMPACT(
				4);

		final int value; // MUST be unique within this enum!

		IncidentSeverity(int value) {
			this.value = value;
		}

		/**
		 * Linear scan over the five constants. Unlike IncidentType.valueOf, an unmatched code such
		 * as 5 or -1 returns null rather than a fallback constant, so callers must check the
		 * result.
		 */
		public static IncidentSeverity valueOf(int value) {
			for (IncidentSeverity severity : IncidentSeverity.values()) {
				if (severity.value == value) {
					return severity;
				}
			}

			return null;
		}

		/**
		 * Orders by code: negative when severity1 has the lower code, zero when equal, positive
		 * otherwise. For MINIMAL_IMPACT (0) against HIGH_IMPACT (3) it returns 0 - 3 = -3. Codes
		 * stay within 0..4, so the subtraction cannot overflow; a null argument throws
		 * NullPointerException.
		 */
		public static int compare(IncidentSeverity severity1,
				IncidentSeverity severity2) {
			return severity1.value - severity2.value;
		}
	}
	
	/**
	 * Only subclasses construct incidents, and this class declares no fields, so all state lives
	 * in the subclass behind the abstract getters.
	 */
	protected Incident() {
	}

	/**
	 * Returns 0 under the Parcelable contract to report no file descriptors in the parcel. It is
	 * final so subclasses cannot change it, while writeToParcel is left to them.
	 */
	@Override
	public final int describeContents() {
		return 0;
	}

	public abstract Community getCommunity();

	public abstract DelayImpact getDelayImpact();

	public abstract Date getEndTime();

	public abstract Integer getEventCode();

	public abstract String getFullDescription();

	/**
	 * Only CONGESTION uses the tail list, taking its first point. For every other type, and for
	 * congestion with a null or empty tail list, the subclass's fallbackLocation() decides.
	 * getType() must not return null here, because a switch on a null enum throws
	 * NullPointerException.
	 */
	public final GeoPoint getLocation() {
		GeoPoint loc = null;

		switch (this.getType()) {
		case CONGESTION: {
			List<GeoPoint> tails = this.getTails();
			if (tails != null && tails.size() > 0) {
				loc = tails.get(0);
			}
			break;
		}
		default:
			break;
		}

		return loc == null ? this.fallbackLocation() : loc;
	}

	/**
	 * Ordered points whose first element getLocation uses for congestion; getLocation tolerates a
	 * null or empty list here.
	 */
	public abstract List<GeoPoint> getTails();

	public abstract long getId();

	public abstract List<GeoPoint> getLastDetourPoints();

	public abstract boolean isImpacting();

	/**
	 * Supplies the position whenever getLocation cannot take it from the tails. getLatitude,
	 * getLongitude, setDistance, hashCode and equals dereference the result, so it must be
	 * non-null in those cases.
	 */
	protected abstract GeoPoint fallbackLocation();

	public abstract IncidentSeverity getSeverity();

	public abstract String getShortDescription();

	/**
	 * When a community with a contributor is present, the answer rests only on whether the
	 * contributor's name is non-empty, and the source is not consulted. Otherwise a source equal
	 * to "Community" in any letter case gives true. So a contributor with an empty name and source
	 * "COMMUNITY" yields false, while a null community with source "community" yields true.
	 */
	public final boolean isUgi() {
		if ((this.getCommunity() != null)
				&& (this.getCommunity().getContributor() != null)) {
			return !TextUtils
					.isEmpty(this.getCommunity().getContributor().getName());
		} else if (!TextUtils.isEmpty(this.getSource())
				&& this.getSource().equalsIgnoreCase("Community")) {
			return true;
		}

		return false;
	}

	public abstract GeoPoint getHead();

	public abstract Date getStartTime();

	public abstract IncidentType getType();

	/**
	 * Reads through getLocation(), so for congestion this is the first tail point's latitude, not
	 * the fallback's; a null location throws NullPointerException.
	 */
	public final double getLatitude() {
		return this.getLocation().getLatitude();
	}

	public final double getLongitude() {
		return this.getLocation().getLongitude();
	}
	
	/**
	 * Computes the distance in kilometres from the given point to this incident's derived location
	 * via GeoUtils.distanceKM and stores it through setDistanceKM. When GeoPoint.isValid rejects
	 * the point nothing is stored, and any earlier distance stays. The distance is left out of
	 * equals and hashCode, so setting it never changes equality.
	 */
	public final void setDistance(GeoPoint location) {
		if (GeoPoint.isValid(location)) {
			double d = GeoUtils.distanceKM(location.getLatitude(), location.getLongitude(), this.getLatitude(), this.getLongitude());
			this.setDistanceKM(d);
		}
	}
	
	public abstract void setDistanceKM(double distanceKM);
	
	public abstract double getDistanceKM();

	public abstract int getVersion();

	public abstract ParameterizedDescription getParameterizedDescription();

	public abstract String getSource();

	/**
	 * Value type whose equality covers all twelve getters and requires the same concrete class.
	 */
	public abstract static class ParameterizedDescription implements
			Parcelable {
		@Override
		public final int describeContents() {
			return 0;
		}

		public abstract String getCrossroad1Name();

		public abstract String getCrossroad1TmcCode();

		public abstract String getCrossroad2Name();

		public abstract String getCrossroad2TmcCode();

		public abstract String getDirection();

		public abstract int getEventCode();

		public abstract String getEventText();

		public abstract String getFromLocation();

		public abstract String getPosition1();

		public abstract String getPosition2();

		public abstract String getRoadName();

		public abstract String getToLocation();

		/**
		 * Standard 31-multiplier fold over the same twelve getters that equals compares, with 0
		 * for a null string, so equal descriptions hash alike.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((getDirection() == null) ? 0 : getDirection().hashCode());
			result = prime * result + getEventCode();
			result = prime
					* result
					+ ((getEventText() == null) ? 0 : getEventText().hashCode());
			result = prime
					* result
					+ ((getFromLocation() == null) ? 0 : getFromLocation()
							.hashCode());
			result = prime * result
					+ ((getPosition1() == null) ? 0 : getPosition1().hashCode());
			result = prime * result
					+ ((getPosition2() == null) ? 0 : getPosition2().hashCode());
			result = prime * result
					+ ((getRoadName() == null) ? 0 : getRoadName().hashCode());
			result = prime * result
					+ ((getToLocation() == null) ? 0 : getToLocation().hashCode());
			result = prime
					* result
					+ ((getCrossroad1Name() == null) ? 0 : getCrossroad1Name()
							.hashCode());
			result = prime
					* result
					+ ((getCrossroad1TmcCode() == null) ? 0 : getCrossroad1TmcCode()
							.hashCode());
			result = prime
					* result
					+ ((getCrossroad2Name() == null) ? 0 : getCrossroad2Name()
							.hashCode());
			result = prime
					* result
					+ ((getCrossroad2TmcCode() == null) ? 0 : getCrossroad2TmcCode()
							.hashCode());
			return result;
		}

		/**
		 * The getClass() test makes instances of two different subclasses unequal even with
		 * identical values. String fields are compared null-safely, so two nulls match and null
		 * never matches a non-null value.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			ParameterizedDescription other = (ParameterizedDescription) obj;
			if (getDirection() == null) {
				if (other.getDirection() != null) {
					return false;
				}
			} else if (!getDirection().equals(other.getDirection())) {
				return false;
			}
			if (getEventCode() != other.getEventCode()) {
				return false;
			}
			if (getEventText() == null) {
				if (other.getEventText() != null) {
					return false;
				}
			} else if (!getEventText().equals(other.getEventText())) {
				return false;
			}
			if (getFromLocation() == null) {
				if (other.getFromLocation() != null) {
					return false;
				}
			} else if (!getFromLocation().equals(other.getFromLocation())) {
				return false;
			}
			if (getPosition1() == null) {
				if (other.getPosition1() != null) {
					return false;
				}
			} else if (!getPosition1().equals(other.getPosition1())) {
				return false;
			}
			if (getPosition2() == null) {
				if (other.getPosition2() != null) {
					return false;
				}
			} else if (!getPosition2().equals(other.getPosition2())) {
				return false;
			}
			if (getRoadName() == null) {
				if (other.getRoadName() != null) {
					return false;
				}
			} else if (!getRoadName().equals(other.getRoadName())) {
				return false;
			}
			if (getToLocation() == null) {
				if (other.getToLocation() != null) {
					return false;
				}
			} else if (!getToLocation().equals(other.getToLocation())) {
				return false;
			}
			if (getCrossroad1Name() == null) {
				if (other.getCrossroad1Name() != null) {
					return false;
				}
			} else if (!getCrossroad1Name().equals(other.getCrossroad1Name())) {
				return false;
			}
			if (getCrossroad1TmcCode() == null) {
				if (other.getCrossroad1TmcCode() != null) {
					return false;
				}
			} else if (!getCrossroad1TmcCode().equals(other.getCrossroad1TmcCode())) {
				return false;
			}
			if (getCrossroad2Name() == null) {
				if (other.getCrossroad2Name() != null) {
					return false;
				}
			} else if (!getCrossroad2Name().equals(other.getCrossroad2Name())) {
				return false;
			}
			if (getCrossroad2TmcCode() == null) {
				if (other.getCrossroad2TmcCode() != null) {
					return false;
				}
			} else if (!getCrossroad2TmcCode().equals(other.getCrossroad2TmcCode())) {
				return false;
			}
			return true;
		}
	}

	/**
	 * clone() goes straight to the subclass's copy() and never calls Object.clone, so no
	 * CloneNotSupportedException can arise, and the copy depth is whatever copy() provides. Unlike
	 * the other nested types it does not implement describeContents, leaving that to subclasses.
	 */
	public abstract static class Community implements Parcelable, Cloneable {
		protected Community() {
		}

		@Override
		protected Object clone() {
			return copy();
		}

		protected abstract Community copy();

		public abstract String getAccuracy();

		public abstract Contributor getContributor();

		/**
		 * Equal only for the same runtime class with matching accuracy and contributor, where
		 * nulls match nulls and the contributor check goes through Contributor.equals.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			Community other = (Community) obj;
			if (getAccuracy() == null) {
				if (other.getAccuracy() != null) {
					return false;
				}
			} else if (!getAccuracy().equals(other.getAccuracy())) {
				return false;
			}
			if (getContributor() == null) {
				if (other.getContributor() != null) {
					return false;
				}
			} else if (!getContributor().equals(other.getContributor())) {
				return false;
			}
			return true;
		}

		/**
		 * Folds the same two values equals compares, keeping equal communities at equal hashes.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime
					* result
					+ ((getAccuracy() == null) ? 0 : getAccuracy().hashCode());
			result = prime
					* result
					+ ((getContributor() == null) ? 0 : getContributor().hashCode());
			return result;
		}
	}

	public abstract static class Contributor implements Parcelable, Cloneable {
		protected Contributor() {
		}

		/**
		 * Delegates to the subclass's copy(), exactly as Community does.
		 */
		@Override
		protected Object clone() {
			return copy();
		}

		protected abstract Contributor copy();

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			Contributor other = (Contributor) obj;
			if (isReporter() != other.isReporter()) {
				return false;
			}
			if (getName() == null) {
				if (other.getName() != null) {
					return false;
				}
			} else if (!getName().equals(other.getName())) {
				return false;
			}
			if (getTrustLevel() == null) {
				if (other.getTrustLevel() != null) {
					return false;
				}
			} else if (!getTrustLevel().equals(other.getTrustLevel())) {
				return false;
			}
			return true;
		}

		public abstract String getName();

		public abstract String getTrustLevel();

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// isReporter hashes as 1231 for true and 1237 for false, the same constants
			// Boolean.hashCode uses.
			result = prime * result + (isReporter() ? 1231 : 1237);
			result = prime * result + ((getName() == null) ? 0 : getName().hashCode());
			result = prime * result
					+ ((getTrustLevel() == null) ? 0 : getTrustLevel().hashCode());
			return result;
		}

		public abstract boolean isReporter();
	}

	public abstract static class DelayImpact implements Parcelable {
		@Override
		public final int describeContents() {
			return 0;
		}

		public abstract double getDistance();

		public abstract double getFreeFlowMinutes();

		public abstract double getTypicalMinutes();

		public abstract boolean isAbnormal();

		/**
		 * Each double is reduced to its raw bits, and the upper and lower 32-bit halves are XORed,
		 * matching Double.hashCode. Using the bits keeps the hash consistent with equals below.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;

			int result = 1;
			result = prime * result + (isAbnormal() ? 1231 : 1237);

			long temp = Double.doubleToLongBits(getDistance());
			result = prime * result + (int) (temp ^ (temp >>> 32));

			temp = Double.doubleToLongBits(getFreeFlowMinutes());
			result = prime * result + (int) (temp ^ (temp >>> 32));

			temp = Double.doubleToLongBits(getTypicalMinutes());
			result = prime * result + (int) (temp ^ (temp >>> 32));

			return result;
		}

		/**
		 * Doubles are compared by bit pattern, so NaN equals NaN and 0.0 differs from -0.0, as
		 * with Double.equals and unlike ==.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			if (obj == null) {
				return false;
			}

			if (this.getClass() != obj.getClass()) {
				return false;
			}

			DelayImpact other = (DelayImpact) obj;
			if (isAbnormal() != other.isAbnormal()) {
				return false;
			}

			if (Double.doubleToLongBits(getDistance()) != Double
					.doubleToLongBits(other.getDistance())) {
				return false;
			}

			if (Double.doubleToLongBits(getFreeFlowMinutes()) != Double
					.doubleToLongBits(other.getFreeFlowMinutes())) {
				return false;
			}

			if (Double.doubleToLongBits(getTypicalMinutes()) != Double
					.doubleToLongBits(other.getTypicalMinutes())) {
				return false;
			}

			return true;
		}
	}

	/**
	 * Folds the same getters equals checks, with latitude and longitude taken through
	 * getLocation() and the distance left out. getId() is a long, so its halves are XORed as in
	 * Long.hashCode. The enums contribute identity hashes, which can differ between process runs.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		
		result = prime * result
				+ ((getCommunity() == null) ? 0 : getCommunity().hashCode());
		result = prime * result
				+ ((getDelayImpact() == null) ? 0 : getDelayImpact().hashCode());
		result = prime * result
				+ ((getEndTime() == null) ? 0 : getEndTime().hashCode());
		result = prime * result
				+ ((getEventCode() == null) ? 0 : getEventCode().hashCode());
		result = prime
				* result
				+ ((getFullDescription() == null) ? 0 : getFullDescription()
						.hashCode());
		result = prime * result + ((getHead() == null) ? 0 : getHead().hashCode());
		result = prime * result + (int) (getId() ^ (getId() >>> 32));
		result = prime * result + (isImpacting() ? 1231 : 1237);
		result = prime
				* result
				+ ((getLastDetourPoints() == null) ? 0 : getLastDetourPoints()
						.hashCode());
		long temp;
		temp = Double.doubleToLongBits(getLatitude());
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(getLongitude());
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime
				* result
				+ ((getParameterizedDescription() == null) ? 0 : getParameterizedDescription()
						.hashCode());
		result = prime
				* result
				+ ((getSeverity() == null) ? 0 : getSeverity().hashCode());
		result = prime
				* result
				+ ((getShortDescription() == null) ? 0 : getShortDescription()
						.hashCode());
		result = prime * result
				+ ((getSource() == null) ? 0 : getSource().hashCode());
		result = prime * result
				+ ((getStartTime() == null) ? 0 : getStartTime().hashCode());
		result = prime * result + ((getTails() == null) ? 0 : getTails().hashCode());
		result = prime * result + ((getType() == null) ? 0 : getType().hashCode());
		result = prime * result + getVersion();
		return result;
	}

	/**
	 * Requires the same runtime class. Objects are compared null-safely, severity and type by
	 * reference since enum constants are singletons, and coordinates by bit pattern as in
	 * DelayImpact. Tails and detour points compare through List.equals, element by element and in
	 * order.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		Incident other = (Incident) obj;
		if (getCommunity() == null) {
			if (other.getCommunity() != null) {
				return false;
			}
		} else if (!getCommunity().equals(other.getCommunity())) {
			return false;
		}
		if (getDelayImpact() == null) {
			if (other.getDelayImpact() != null) {
				return false;
			}
		} else if (!getDelayImpact().equals(other.getDelayImpact())) {
			return false;
		}
		if (getEndTime() == null) {
			if (other.getEndTime() != null) {
				return false;
			}
		} else if (!getEndTime().equals(other.getEndTime())) {
			return false;
		}
		if (getEventCode() == null) {
			if (other.getEventCode() != null) {
				return false;
			}
		} else if (!getEventCode().equals(other.getEventCode())) {
			return false;
		}
		if (getFullDescription() == null) {
			if (other.getFullDescription() != null) {
				return false;
			}
		} else if (!getFullDescription().equals(other.getFullDescription())) {
			return false;
		}
		if (getHead() == null) {
			if (other.getHead() != null) {
				return false;
			}
		} else if (!getHead().equals(other.getHead())) {
			return false;
		}
		if (getId() != other.getId()) {
			return false;
		}
		if (isImpacting() != other.isImpacting()) {
			return false;
		}
		if (getLastDetourPoints() == null) {
			if (other.getLastDetourPoints() != null) {
				return false;
			}
		} else if (!getLastDetourPoints().equals(other.getLastDetourPoints())) {
			return false;
		}
		if (Double.doubleToLongBits(getLatitude()) != Double
				.doubleToLongBits(other.getLatitude())) {
			return false;
		}
		if (Double.doubleToLongBits(getLongitude()) != Double
				.doubleToLongBits(other.getLongitude())) {
			return false;
		}
		if (getParameterizedDescription() == null) {
			if (other.getParameterizedDescription() != null) {
				return false;
			}
		} else if (!getParameterizedDescription().equals(other.getParameterizedDescription())) {
			return false;
		}
		if (getSeverity() != other.getSeverity()) {
			return false;
		}
		if (getShortDescription() == null) {
			if (other.getShortDescription() != null) {
				return false;
			}
		} else if (!getShortDescription().equals(other.getShortDescription())) {
			return false;
		}
		if (getSource() == null) {
			if (other.getSource() != null) {
				return false;
			}
		} else if (!getSource().equals(other.getSource())) {
			return false;
		}
		if (getStartTime() == null) {
			if (other.getStartTime() != null) {
				return false;
			}
		} else if (!getStartTime().equals(other.getStartTime())) {
			return false;
		}
		if (getTails() == null) {
			if (other.getTails() != null) {
				return false;
			}
		} else if (!getTails().equals(other.getTails())) {
			return false;
		}
		if (getType() != other.getType()) {
			return false;
		}
		if (getVersion() != other.getVersion()) {
			return false;
		}
		return true;
	}

	/**
	 * Builds a new Gson on each call and serializes the concrete subclass's fields by reflection.
	 * serializeSpecialFloatingPointValues lets NaN or infinite doubles through, where a default
	 * Gson would throw IllegalArgumentException.
	 */
	@Override
	public String toString() {
		Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues()
				.create();

		return gson.toJson(this);
	}
}
