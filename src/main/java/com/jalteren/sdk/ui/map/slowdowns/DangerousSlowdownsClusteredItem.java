/*
 * Wraps a dangerous slowdown model as a map item placed at the slowdown's position, converted from
 * its GeoPoint to a LatLng. CREATOR rebuilds it from a Parcel, so items survive being parceled.
 */
package com.jalteren.sdk.ui.map.slowdowns;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.ui.map.ClusteredMapItem;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

public class DangerousSlowdownsClusteredItem extends ClusteredMapItem<DangerousSlowdown> {
    // Parcelable stuff
    public static final Parcelable.Creator<DangerousSlowdownsClusteredItem> CREATOR = new Parcelable.Creator<DangerousSlowdownsClusteredItem>() {
        @Override
        public DangerousSlowdownsClusteredItem createFromParcel(Parcel in) {
            return new DangerousSlowdownsClusteredItem(in);
        }

        @Override
        public DangerousSlowdownsClusteredItem[] newArray(int size) {
            return new DangerousSlowdownsClusteredItem[size];
        }
    };


    /**
     * Constructors
     */
    public DangerousSlowdownsClusteredItem(DangerousSlowdown item) {
        super(item, GeoUtils.geoPointToLatLng(item.getPosition()));
    }

    /**
     * From parcelable constructor
     */
    protected DangerousSlowdownsClusteredItem(Parcel in) {
        // The base constructor reads its own fields first and the model is read after them, so
        // this read order must match the order the data was written to the Parcel.
        super(in);

        model = ParcelableUtils.readParcelable(in, DangerousSlowdown.class.getClassLoader());
    }
}
