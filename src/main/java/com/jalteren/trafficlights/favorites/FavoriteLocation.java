/*
 * Holds one saved favorite: a random UUID string used as its cache key, a display address, a sort
 * order and a map camera position. It also moves these through an Android Parcel. writeToParcel
 * and the Parcel constructor must keep the same field order (uuid, address, order,
 * cameraPosition), because a Parcel is read back in sequence. CREATOR is the hook the platform
 * uses to rebuild instances.
 */
package com.jalteren.trafficlights.favorites;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.m4b.maps.model.CameraPosition;

import java.util.UUID;

/**
 * A POJO containing the favorite location's camera position, address, order and the ID used for caching
 */
public class FavoriteLocation implements Parcelable {

    public static final Creator<FavoriteLocation> CREATOR = new Creator<FavoriteLocation>() {
        public FavoriteLocation createFromParcel(Parcel in) {
            return new FavoriteLocation(in);
        }

        public FavoriteLocation[] newArray(int size) {
            return new FavoriteLocation[size];
        }
    };
    public int order;
    public String uuid;
    public String address;
    public CameraPosition cameraPosition;

    public FavoriteLocation(Parcel in) {
        this.uuid = in.readString();
        this.address = in.readString();
        this.order = in.readInt();
        this.cameraPosition = in.readParcelable(CameraPosition.class.getClassLoader());
    }

    public FavoriteLocation() {
    }

    /**
     * Each new favorite gets a fresh random UUID. Order and address stay at their defaults (0 and
     * null) until the caller sets them.
     */
    public FavoriteLocation(final CameraPosition cameraPosition) {
        this.uuid = UUID.randomUUID().toString();
        this.cameraPosition = cameraPosition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.uuid);
        dest.writeString(this.address);
        dest.writeInt(this.order);
        dest.writeParcelable(this.cameraPosition, flags);
    }
}
