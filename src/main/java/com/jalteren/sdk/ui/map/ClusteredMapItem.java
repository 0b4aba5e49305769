package com.jalteren.sdk.ui.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.m4b.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.jalteren.sdk.utils.ParcelableUtils;

/**
 * Abstract class representing items, that can be used in data clustering. Each single item will be represented
 * with a marker of a generated bitmap. Each model should be parcelable and should contain all required data,
 * so that markers can be reconstructed if needed.
 *
 * @param <TModel> model type, that will be used in the clustering item
 */
public abstract class ClusteredMapItem<TModel extends Parcelable> implements Parcelable, ClusterItem {
    /**
     * Never null when built through the public constructor. The Parcel constructor leaves it for
     * subclasses to read.
     */
    protected TModel model;
    protected LatLng position;

    /**
     * Creates map item
     *
     * @param model model to wrap
     * @param position position on map
     */
    public ClusteredMapItem(TModel model, LatLng position) {
        if (model == null) {
            throw new IllegalArgumentException("Model should not be null.");
        }

        this.model = model;
        this.position = position;
    }

    /**
     * Reads only position. writeToParcel writes position and then the model, so subclasses must
     * read the model after calling this.
     */
    protected ClusteredMapItem(Parcel in) {
        position = (LatLng) ParcelableUtils.readParcelable(in, LatLng.class.getClassLoader());
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    /**
     * Gets model of this item.
     * All data for this instance should be stored in the model, so that item refresh will not cause
     * the lost of the data
     *
     * @return model
     */
    public TModel getModel() {
        return model;
    }

    /**
     * Equal only for the same concrete class with an equal model and position.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClusteredMapItem that = (ClusteredMapItem) o;

        return model.equals(that.model)
                && (position != null ? position.equals(that.position) : that.position == null);

    }

    @Override
    public int hashCode() {
        int result = model.hashCode();
        result = 31 * result + (position != null ? position.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: position first, then the model.
        ParcelableUtils.writeParcelable(dest, flags, position);
        ParcelableUtils.writeParcelable(dest, flags, model);
    }
}
