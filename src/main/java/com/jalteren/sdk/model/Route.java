/*
 * Holds a route as Gson reads it: the full list of points, and the same path cut into speed
 * buckets, each with an id and its own points. Only Bucket can go into a Parcel.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A route's path, split into parts of one speed bucket each.
 */
public class Route {
	@SerializedName("points")
	private List<GeoPoint> points;

	@SerializedName("speedBuckets")
	private List<Bucket> speedBuckets;

	public List<GeoPoint> getPoints() {
		return points;
	}

	public List<Bucket> getSpeedBuckets() {
		return speedBuckets;
	}

	/**
	 * A part of the route with one speed bucket id.
	 */
	public static class Bucket implements Parcelable {
		public static final Creator<Bucket> CREATOR = new Creator<Bucket>() {
			@Override
			public Bucket createFromParcel(Parcel in) {
				return new Bucket(in);
			}

			@Override
			public Bucket[] newArray(int size) {
				return new Bucket[size];
			}
		};

		@SerializedName("speedBucketId")
		private int speedBucketId;

		@SerializedName("points")
		private List<GeoPoint> points;

		protected Bucket() {
		}

		/**
		 * Reads in the order writeToParcel writes, the id first and then the points as a typed
		 * list of GeoPoint, so the two methods must change together.
		 */
		protected Bucket(Parcel in) {
			speedBucketId = in.readInt();
			// A fresh list is needed because readTypedList fills the list it is given.
			points = new ArrayList<GeoPoint>();
			in.readTypedList(points, GeoPoint.CREATOR);
		}

		public int getSpeedBucketID() {
			return speedBucketId;
		}

		public List<GeoPoint> getSpeedBucketPoints() {
			return points;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(speedBucketId);
			dest.writeTypedList(points);
		}
	}
}
