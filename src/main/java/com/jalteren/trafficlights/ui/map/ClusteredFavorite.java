/*
 * Wraps a FavoriteLocation as a map cluster item placed at the target of the favorite's camera
 * position. It can also be rebuilt from a Parcel through CREATOR.
 */
package com.jalteren.trafficlights.ui.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.ui.map.ClusteredMapItem;
import com.jalteren.sdk.utils.ParcelableUtils;
import com.jalteren.trafficlights.favorites.FavoriteLocation;

public class ClusteredFavorite extends ClusteredMapItem<FavoriteLocation> {
    /**
     * Lets Android recreate instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<ClusteredFavorite> CREATOR = new Parcelable.Creator<ClusteredFavorite>() {
        @Override
        public ClusteredFavorite createFromParcel(Parcel parcel) {
            return new ClusteredFavorite(parcel);
        }

        @Override
        public ClusteredFavorite[] newArray(int index) {
            return new ClusteredFavorite[index];
        }
    };

    public ClusteredFavorite(FavoriteLocation item) {
        // item must not be null and must carry a cameraPosition, because its target is read here
        // as the marker position.
        super(item, item.cameraPosition.target);
    }

    // Used by parcelable functionality
    protected ClusteredFavorite(Parcel parcel) {
        super(parcel);
        // The favorite is read after super(parcel) has consumed its own part, so this read order
        // must match the order in which the parcel was written.
        this.model = ParcelableUtils.readParcelable(parcel, FavoriteLocation.class.getClassLoader());
    }
}
