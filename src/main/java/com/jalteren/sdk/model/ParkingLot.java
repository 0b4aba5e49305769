/*
 * Models one parking lot as Gson reads it from JSON: a name and coordinates, a StaticContent tree
 * with address, prices, opening hours and payment methods, and a DynamicContent tree with the
 * current fill state. To cross a Parcel, writeToParcel turns the whole object back into one JSON
 * string and CREATOR parses it again, so the nested classes need not implement Parcelable
 * themselves. Values absent from the JSON stay null, 0 or false.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A parking lot: where it is, its address, prices, hours and payment methods, and how full it
 * is now. It is parcelled as its JSON.
 */
public class ParkingLot implements Parcelable {

	/**
	 * Reads the single string that writeToParcel wrote and rebuilds the lot with Gson, so the
	 * parcel holds exactly one string and both sides rely on the same JSON field names.
	 */
	public static final Parcelable.Creator<ParkingLot> CREATOR = new Parcelable.Creator<ParkingLot>() {
		@Override
		public ParkingLot createFromParcel(Parcel source) {
			return new Gson().fromJson(source.readString(), ParkingLot.class);
		}

		@Override
		public ParkingLot[] newArray(int size) {
			return new ParkingLot[size];
		}
	};

	@SerializedName("name")
	private String name;

	/**
	 * Latitude and longitude are primitives, so a lot without coordinates in the JSON gets 0.0 for
	 * each rather than null.
	 */
	@SerializedName("latitude")
	private double latitude;

	@SerializedName("longitude")
	private double longitude;

	@SerializedName("staticContent")
	private StaticContent staticContent;

	@SerializedName("dynamicContent")
	private DynamicContent dynamicContent;

	public String getName() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public StaticContent getStaticContent() {
		return staticContent;
	}

	public DynamicContent getDynamicContent() {
		return dynamicContent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Gson serialises the instance fields under their SerializedName keys; CREATOR is static
		// and so stays out of the JSON.
		dest.writeString(new Gson().toJson(this));
	}

	public static class StaticContent {
		@SerializedName("information")
		private Information information;

		/**
		 * Null, not empty, when the JSON has no pricingPayments array.
		 */
		@SerializedName("pricingPayments")
		private List<PricingPayment> pricingPayments;

		@SerializedName("openingHours")
		private OpeningHours openingHours;

		@SerializedName("paymentMethods")
		private PaymentMethods paymentMethods;

		public Information getInformation() {
			return information;
		}

		/**
		 * Returns the list Gson built, or null; callers get that same list, not a copy.
		 */
		public List<PricingPayment> getPricingPayment() {
			return pricingPayments;
		}

		public OpeningHours getOpeningHours() {
			return openingHours;
		}

		public PaymentMethods getPaymentMethods() {
			return paymentMethods;
		}
	}

	public static class Information {
		@SerializedName("address")
		private Address address;

		public Address getAddress() {
			return address;
		}
	}

	public static class Address {
		@SerializedName("street")
		private String street;

		@SerializedName("city")
		private String city;

		@SerializedName("state")
		private String state;

		@SerializedName("zipCode")
		private String zipCode;

		@SerializedName("country")
		private String country;

		@SerializedName("phoneNumber")
		private String phoneNumber;

		public String getStreet() {
			return street;
		}

		public String getCity() {
			return city;
		}

		public String getState() {
			return state;
		}

		public String getZipCode() {
			return zipCode;
		}

		public String getCountry() {
			return country;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}
	}

	/**
	 * The price of parking for a time.
	 */
	public static class PricingPayment {
		@SerializedName("priceAvailable")
		private boolean priceAvailable;

		@SerializedName("time")
		private Time time;

		@SerializedName("currency")
		private String currency;

		/**
		 * Read as a float, so amounts are binary approximations; for example 1.1 is not stored
		 * exactly.
		 */
		@SerializedName("amount")
		private float amount;

		public boolean isPriceAvailable() {
			return priceAvailable;
		}

		public Time getTime() {
			return time;
		}

		/**
		 * The ISO 4217 currency code.
		 */
		public String getCurrency() {
			return currency;
		}

		public float getAmount() {
			return amount;
		}
	}

	public static class Time {
		@SerializedName("duration")
		private Duration duration;

		public Duration getDuration() {
			return duration;
		}
	}

	public static class Duration {
		@SerializedName("hours")
		private int hours;

		public int getHours() {
			return hours;
		}
	}

	public static class OpeningHours {
		@SerializedName("notes")
		private String notes;

		public String getNotes() {
			return notes;
		}
	}

	public static class PaymentMethods {
		@SerializedName("methods")
		private List<PaymentMethodType> methods;

		public List<PaymentMethodType> getMethods() {
			return methods;
		}
	}

	/**
	 * Gson matches these by constant name, so the JSON must carry values such as "CREDIT_CARD".
	 */
	public enum PaymentMethodType {
		CASH,
		CREDIT_CARD
	}

	public static class DynamicContent {
		@SerializedName("currentCapacity")
		private CurrentCapacity currentCapacity;

		public CurrentCapacity getCurrentCapacity() {
			return currentCapacity;
		}
	}

	public static class CurrentCapacity {
		@SerializedName("fillState")
		private ParkingStatus fillState;

		/**
		 * An int, so a missing value reads as 0 and this getter alone cannot tell it from an empty
		 * lot.
		 */
		@SerializedName("occupancyPercentage")
		private int occupancyPercentage;

		public ParkingStatus getFillState() {
			return fillState;
		}

		public int getOccupancyPercentage() {
			return occupancyPercentage;
		}
	}

	public enum ParkingStatus {
		BUSY,
		VACANT,
		CLOSED,
		FULL,
		NO_PARKING_ALLOWED,
		SPECIAL_CONDITIONS_APPLY
	}
}
