package com.jalteren.sdk.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * A location the user saved on the server, identified by its id.
 */
public final class SavedLocation extends Location implements Cloneable {

	public static final Creator<SavedLocation> CREATOR = new Creator<SavedLocation>() {
		@Override
		public SavedLocation createFromParcel(Parcel in) {
			return new SavedLocation(in);
		}

		@Override
		public SavedLocation[] newArray(int size) {
			return new SavedLocation[size];
		}
	};

	@SerializedName("id")
	private String id;

	private SavedLocation() {
	}

	/**
	 * Reads the base fields first, then the id, as writeToParcel writes them.
	 */
	private SavedLocation(Parcel in) {
		super(in);
		id = in.readString();
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(id);
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
