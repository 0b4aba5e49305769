/*
 * Wraps a parking lot as a clustered map item placed at the lot's latitude and longitude, and
 * rebuilds it from a Parcel through CREATOR.
 */
package com.jalteren.sdk.ui.map.parking;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.m4b.maps.model.LatLng;
import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.sdk.ui.map.ClusteredMapItem;
import com.jalteren.sdk.utils.ParcelableUtils;

public class ClusteredParking extends ClusteredMapItem<ParkingLot>
{
    public static final Creator<ClusteredParking> CREATOR = new Parcelable.Creator<ClusteredParking>()
    {
        public ClusteredParking createFromParcel(final Parcel in)
        {
            return new ClusteredParking(in);
        }


        public ClusteredParking[] newArray(final int size)
        {
            return new ClusteredParking[size];
        }
    };


    public ClusteredParking(final ParkingLot item)
    {
        // The marker position is fixed here from the lot's coordinates and is not recomputed later
        // in this class.
        super(item, new LatLng(item.getLatitude(), item.getLongitude()));
    }


    protected ClusteredParking(final Parcel in)
    {
        super(in);
        // The lot is read after the superclass state, so a parcel must hold them in that order.
        model = ParcelableUtils.readParcelable(in, ParkingLot.class.getClassLoader());
    }
}
