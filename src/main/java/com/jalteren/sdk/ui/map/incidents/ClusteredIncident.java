/*
 * Wraps an Incident as a clustered map item placed at the incident's location, and rebuilds it
 * from a Parcel through CREATOR. The parcel constructor lets the superclass read its own fields
 * first and then reads the Incident model, so the model must follow the superclass's data in the
 * parcel.
 */
package com.jalteren.sdk.ui.map.incidents;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.ui.map.ClusteredMapItem;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

public class ClusteredIncident extends ClusteredMapItem<Incident> {
    public static final Parcelable.Creator<ClusteredIncident> CREATOR = new Parcelable.Creator<ClusteredIncident>() {
        @Override
        public ClusteredIncident createFromParcel(Parcel source) {
            return new ClusteredIncident(source);
        }

        @Override
        public ClusteredIncident[] newArray(int size) {
            return new ClusteredIncident[size];
        }
    };

    public ClusteredIncident(Incident model) {
        // The map position is derived once, from the model's location, when the item is built.
        super(model, GeoUtils.geoPointToLatLng(model.getLocation()));
    }

    protected ClusteredIncident(Parcel in) {
        super(in);
        // Read after super(in), so the incident is expected right after whatever the superclass
        // consumed from the parcel.
        model = ParcelableUtils.readParcelable(in, Incident.class.getClassLoader());
    }
}
