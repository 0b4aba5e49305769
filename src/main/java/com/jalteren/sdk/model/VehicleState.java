/*
 * Models a vehicle's state as a list of report entries read from the "reports" JSON key, plus a
 * family of typed readings. Each reading pairs a fixed wire name with a value. Each concrete
 * reading sets its name in its constructor, so callers supply only the value. The three parking
 * flags supply the value too, which is always 1. The integer, temperature and boolean bases all
 * pass through MeasurementAttribute, which rejects an empty name and defines equality by class,
 * name and value. Two states are equal when their report lists are equal, including when both
 * lists are null.
 */
package com.jalteren.sdk.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.JalterenException;

import java.util.List;

public final class VehicleState {
	/**
	 * Gson fills this from the "reports" key, and it stays null when the key is absent. equals and
	 * hashCode treat a null list as a value equal only to another null list.
	 */
	@SerializedName("reports") private List<Object> reports;
	
	/**
	 * The parked flags take no caller value and each one is built with 1, so two ParkedOut
	 * instances always compare equal.
	 */
	public final static class ParkedOut extends IntegerAttribute {
		public ParkedOut() { super("parkedOut", 1); }
	}
	public final static class ParkedInTrace extends IntegerAttribute {
		public ParkedInTrace() { super("parkedInTrace", 1); }
	}
	public final static class ParkedIn extends IntegerAttribute {
		public ParkedIn() { super("parkedIn", 1); }
	}
	
	public final static class AverageMileage extends IntegerAttribute {
		public AverageMileage(final int value) { super("averagempg", value); }
	}
	public final static class FuelTankCapacity extends IntegerAttribute {
		public FuelTankCapacity(final int value) { super("fueltanksizeingallon", value); }
	}
	public final static class FuelLevel extends IntegerAttribute {
		public FuelLevel(final int value) { super("fuellevel", value); }
	}
	/**
	 * Temperature readings derive from TemperatureAttribute, which passes the name and value
	 * straight through to IntegerAttribute.
	 */
	public final static class CoolantTemperature extends TemperatureAttribute {
		public CoolantTemperature(final int value) { super("coolanttemp", value); }
	}
	public final static class IntakeManifoldPressure extends IntegerAttribute {
		public IntakeManifoldPressure(final int value) { super("imap", value); }
	}
	public final static class MaxAirFlowRate extends IntegerAttribute {
		public MaxAirFlowRate(final int value) { super("mafs", value); }
	}
	
	/**
	 * TractionControlBrakes(true) and TractionControlEngine(true) are unequal because both the
	 * class and the name differ.
	 */
	public final static class TractionControlBrakes extends BooleanAttribute {
		public TractionControlBrakes(final boolean value) { super("tcsb", value); }
	}
	public final static class TractionControlEngine extends BooleanAttribute {
		public TractionControlEngine(final boolean value) { super("tcse", value); }
	}
	public final static class Esc extends BooleanAttribute {
		public Esc(final boolean value) { super("esc", value); }
	}
	public final static class Abs extends BooleanAttribute {
		public Abs(final boolean value) { super("abs", value); }
	}
	public final static class Brakes extends BooleanAttribute {
		public Brakes(final boolean value) { super("breaks", value); }
	}
	
	public final static class Wipers extends IntegerAttribute {
		public Wipers(final int value) { super("wiperstatus", value); }
	}
	
	public final static class Throttle extends IntegerAttribute {
		public Throttle(final int value) { super("throttle", value); }
	}
	
	public final static class Rpm extends IntegerAttribute {
		public Rpm(final int value) { super("rpm", value); }
	}
	
	public final static class DewPointTemperature extends TemperatureAttribute {
		public DewPointTemperature(final int value) { super("dewpoint", value); }
	}
	
	public final static class OzoneLevel extends IntegerAttribute {
		public OzoneLevel(final int value) { super("ozonelevel", value); }
	}
	
	public final static class AtmosphericPressure extends IntegerAttribute {
		public AtmosphericPressure(final int value) { super("pressure", value); }
	}
	
	public final static class LightLevel extends IntegerAttribute {
		public LightLevel(final int value) { super("lightlevel", value); }
	}
	
	public final static class Humidity extends IntegerAttribute {
		public Humidity(final int value) { super("humidity", value); }
	}
	
	public final static class RainIntensity extends IntegerAttribute {
		public RainIntensity(final int value) { super("rainintensity", value); }
	}
	
	public final static class RoadTemperature extends TemperatureAttribute {
		public RoadTemperature(final int value) { super("roadtemp", value); }
	}
	
	public final static class AmbientTemperature extends TemperatureAttribute {
		public AmbientTemperature(final int value) { super("ambienttemp", value); }
	}
	
	static abstract class TemperatureAttribute extends IntegerAttribute {
		TemperatureAttribute(final String name, final Integer value) { super(name, value); }
	}
		
	/**
	 * These bases are package-private, so only code in this package can add new reading kinds.
	 * Callers construct the public subclasses.
	 */
	static abstract class IntegerAttribute extends MeasurementAttribute<Integer> {
		IntegerAttribute(final String name, final Integer value) { super(name, value); }
	}
	
	static abstract class BooleanAttribute extends MeasurementAttribute<Boolean> {
		BooleanAttribute(final String name, final Boolean value) { super(name, value); }
	}
	
	/**
	 * A named reading. The name must not be null or empty, otherwise the constructor throws
	 * JalterenException with code 1003.
	 */
	public static abstract class MeasurementAttribute<TValue> {
		protected String name;
		protected TValue value;
		
		/**
		 * Only the name is checked; the value is stored as given.
		 */
		public MeasurementAttribute(final String name, final TValue value) {
			if (TextUtils.isEmpty(name)) {
                throw new JalterenException("name", 1003);
            }
			this.name = name;
			this.value = value;
		}
		
		/**
		 * Equality needs the same concrete class, name and value. Two Rpm(3000) readings are
		 * equal, while an Rpm and a Throttle that both hold 3000 are not.
		 */
		@Override public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MeasurementAttribute<?> attribute = (MeasurementAttribute<?>) o;
            return name.equals(attribute.name) && value.equals(attribute.value);
        }

		/**
		 * Combines the hashes as 31 * name + value, in line with equals, so equal readings hash
		 * alike.
		 */
		@Override public int hashCode() {
			int result = name.hashCode();
            result = 31 * result + value.hashCode();
            return result;
		}
	}
	
	/**
	 * Compares only the report lists, and the getClass check rejects any other type.
	 */
	@Override public final boolean equals(Object o) {
		if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VehicleState state = (VehicleState) o;
        return reports != null ? reports.equals(state.reports) : state.reports == null;
	}
	
	@Override public final int hashCode() {
        return reports != null ? reports.hashCode() : 0;
    }
}
