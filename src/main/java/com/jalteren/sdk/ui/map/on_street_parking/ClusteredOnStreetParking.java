/*
 * Wraps a ParkingBlock as a clusterable map item placed at the point
 * OnStreetParkingUtils.getCenter computes for that block, and rebuilds it from a Parcel through
 * CREATOR.
 */
package com.jalteren.sdk.ui.map.on_street_parking;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.ui.map.ClusteredMapItem;
import com.jalteren.sdk.utils.ParcelableUtils;

public class ClusteredOnStreetParking extends ClusteredMapItem<ParkingBlock> {
    public static final Parcelable.Creator<ClusteredOnStreetParking> CREATOR = new Parcelable.Creator<ClusteredOnStreetParking>() {
        @Override
        public ClusteredOnStreetParking createFromParcel(Parcel in) {
            return new ClusteredOnStreetParking(in);
        }

        @Override
        public ClusteredOnStreetParking[] newArray(int size) {
            return new ClusteredOnStreetParking[size];
        }
    };

    public ClusteredOnStreetParking(ParkingBlock model) {
        super(model, OnStreetParkingUtils.getCenter(model));
    }

    protected ClusteredOnStreetParking(Parcel in) {
        super(in);
        // The base constructor reads its share of the parcel first, so the model is read last;
        // this order must match how the parcel was written.
        this.model = ParcelableUtils.readParcelable(in, ParkingBlock.class.getClassLoader());
    }
}
