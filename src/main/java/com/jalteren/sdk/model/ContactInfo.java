/*
 * A contact with a name and a phone number that Gson fills from JSON and that Android can parcel,
 * writing the name and then the phone number and reading them back in that order. Identity rests
 * on the phone number alone.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a contact related information.
 */
public class ContactInfo implements Parcelable {
    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public final ContactInfo createFromParcel(Parcel source) {
            return new ContactInfo(source);
        }

        @Override
        public final ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };

    @SerializedName("phoneNumber")
    private String phoneNumber;

    @SerializedName("name")
    private String name;

    protected ContactInfo(Parcel in) {
        this.name = in.readString();
        this.phoneNumber = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactInfo that = (ContactInfo) o;

        // The name is ignored, so contacts that share a number are equal. ContactInfoCollection's
        // contains, indexOf and remove(Object) match contacts by number this way.
        return phoneNumber.equals(that.phoneNumber);
    }

    @Override
    public int hashCode() {
        // Hashes the number only, to match equals.
        return phoneNumber.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.phoneNumber);
    }
}
