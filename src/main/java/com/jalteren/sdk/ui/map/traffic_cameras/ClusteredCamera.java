/*
 * Wraps a traffic camera model as a map item positioned at the camera's GeoPoint, converted to a
 * LatLng, and restores it from a Parcel through CREATOR.
 */
package com.jalteren.sdk.ui.map.traffic_cameras;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.model.Camera;
import com.jalteren.sdk.ui.map.ClusteredMapItem;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

final class ClusteredCamera extends ClusteredMapItem<Camera> {
    // Parcelable stuff
    public static final Parcelable.Creator<ClusteredCamera> CREATOR = new Parcelable.Creator<ClusteredCamera>() {
        @Override
        public ClusteredCamera createFromParcel(Parcel in) {
            return new ClusteredCamera(in);
        }

        @Override
        public ClusteredCamera[] newArray(int size) {
            return new ClusteredCamera[size];
        }
    };


    /**
     * Constructors
     */
    ClusteredCamera(Camera item) {
        super(item, GeoUtils.geoPointToLatLng(item.getGeoPoint()));
    }

    /**
     * From parcelable constructor
     */
    protected ClusteredCamera(Parcel in) {
        // Base fields come off the Parcel first and the camera after them, so this read order must
        // stay in step with how the item was written.
        super(in);

        model = ParcelableUtils.readParcelable(in, Camera.class.getClassLoader());
    }
}
