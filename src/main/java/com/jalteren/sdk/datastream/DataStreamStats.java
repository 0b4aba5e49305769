package com.jalteren.sdk.datastream;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides data stream statistics.
 */
public class DataStreamStats implements Parcelable {
    /**
     * Gets the Pair(Type, Count) mapping.
     */
    private final List<Pair<Integer, Integer>> pairs;

    /**
     * Initializes a new instance of the DataStreamStats.
     * @param pairs Pair(Type, Count) mapping.
     */
    protected DataStreamStats(List<Pair<Integer, Integer>> pairs) {
        // The list is kept by reference, not copied, so later changes to it show up here.
        this.pairs = pairs;
    }

    /**
     * Deserializes object from parcel.
     * @param in Parcel.
     */
    protected DataStreamStats(Parcel in) {
        // Format is a count followed by that many (type, count) int pairs, matching writeToParcel.
        int count = in.readInt();
        this.pairs = new ArrayList<Pair<Integer, Integer>>(count);
        for(int i=0; i<count; ++i) {
            Integer type = in.readInt();
            Integer value = in.readInt();

            this.pairs.add(new Pair<Integer, Integer>(type, value));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        final int size = pairs.size();
        dest.writeInt(size);
        for (int i = 0; i < size; ++i) {
            Pair<Integer, Integer> pair = pairs.get(i);
            // Pair values are unboxed to int, so neither element may be null.
            dest.writeInt(pair.first);
            dest.writeInt(pair.second);
        }
    }

    /**
     * Gets the CREATOR, used to create item records in parcel.
     */
    public static final Creator<DataStreamStats> CREATOR = new Creator<DataStreamStats>() {
        @Override
        public DataStreamStats createFromParcel(Parcel in) {
            return new DataStreamStats(in);
        }

        @Override
        public DataStreamStats[] newArray(int size) {
            return new DataStreamStats[size];
        }
    };

}
