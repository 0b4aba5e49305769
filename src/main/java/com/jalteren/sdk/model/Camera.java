/*
 * Models a camera record that Gson fills from JSON and that also travels through Android Parcels,
 * with nested License and Status records handled the same way. Each of the three types writes its
 * fields in a fixed order in writeToParcel and reads them back in that order in its Parcel
 * constructor, which CREATOR calls. equals and hashCode cover every field, treating two nulls as a
 * match, and toString prints them all. equals requires the exact same class, so an instance of a
 * Camera subclass never equals a Camera.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.ParcelableUtils;

public class Camera implements Parcelable {

    /**
     * Android uses CREATOR to rebuild Camera objects and arrays when unparcelling, including
     * through readParcelable.
     */
    public static final Creator<Camera> CREATOR = new Creator<Camera>() {
        @Override
        public final Camera createFromParcel(Parcel source) {
            return new Camera(source);
        }

        @Override
        public final Camera[] newArray(int size) {
            return new Camera[size];
        }
    };

    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    @SerializedName("view")
    private String view;

    @SerializedName("status")
    private Status status;

    @SerializedName("license")
    private License license;

    /**
     * Gson reads this field from the JSON key point, not geoPoint.
     */
    @SerializedName("point")
    private GeoPoint geoPoint;

    /**
     * Initiates an instance of the class.
     */
    Camera() {
    }

    /**
     * The order is id, name, view, license, status, geoPoint, matching writeToParcel. license
     * comes before status here even though the fields are declared the other way round, so keep
     * both methods in step when adding a field.
     */
    protected Camera(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.view = in.readString();
        // Each nested type is read with its own class loader so that its CREATOR can be found. A
        // null written by writeParcelable reads back as null.
        this.license = in.readParcelable(License.class.getClassLoader());
        this.status = in.readParcelable(Status.class.getClassLoader());
        this.geoPoint = in.readParcelable(GeoPoint.class.getClassLoader());
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.view);
        // The flags are passed down so that nested records see the same write flags.
        dest.writeParcelable(this.license, flags);
        dest.writeParcelable(this.status, flags);
        dest.writeParcelable(this.geoPoint, flags);
    }

    /**
     * Gets the camera identifier.
     *
     * @return An instance of {@code long}
     */
    public long getId() {
        return this.id;
    }

    /**
     * Gets a human friendly camera name.
     *
     * @return An instance of {@link String}
     */
    public String getName() {
        return this.name;
    }

    /**
     * Gets a license information related to camera's image.
     *
     * @return An instance of {@link License}
     */
    public License getLicense() {
        return this.license;
    }

    /**
     * Gets a {@link GeoPoint} instance which represents the position of camera.
     *
     * @return An instance of {@link GeoPoint}
     */
    public GeoPoint getGeoPoint() {
        return this.geoPoint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Camera camera = (Camera) o;

        if (id != camera.id) return false;
        // Each reference field is compared with nulls handled: two nulls match, but one null
        // against a value does not.
        if (name != null ? !name.equals(camera.name) : camera.name != null) return false;
        if (view != null ? !view.equals(camera.view) : camera.view != null) return false;
        if (license != null ? !license.equals(camera.license) : camera.license != null)
            return false;
        if (status != null ? !status.equals(camera.status) : camera.status != null) return false;
        // Returns true only when geoPoint also matches, so equality needs all six fields to agree.
        return !(geoPoint != null ? !geoPoint.equals(camera.geoPoint) : camera.geoPoint != null);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves. For example, id
        // 0x100000002 XOR 1 truncates to 3.
        int result = (int) (id ^ (id >>> 32));
        // Null fields add 0, so nulls hash consistently with the equals above.
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (view != null ? view.hashCode() : 0);
        result = 31 * result + (license != null ? license.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (geoPoint != null ? geoPoint.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The printed text joins the simple class name with every field and calls toString on the
        // nested records.
        return getClass().getSimpleName() + "= {" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", view='" + view + '\'' +
                ", license=" + license +
                ", status=" + status +
                ", geoPoint=" + geoPoint +
                '}';
    }

    /**
     * Represents a licensing information of camera's image.
     */
    public static final class License implements Parcelable {

        /**
         * This is the CREATOR for License; readParcelable in the Camera constructor finds it
         * through License's class loader.
         */
        public static final Creator<License> CREATOR = new Creator<License>() {
            @Override
            public final License createFromParcel(Parcel source) {
                return new License(source);
            }

            @Override
            public final License[] newArray(int size) {
                return new License[size];
            }
        };

        /**
         * Gson maps these flags by their JSON names, and fields missing from the JSON keep their
         * default of false or null.
         */
        @SerializedName("feeToEndUserProhibited")
        private boolean feeToEndUserProhibited;

        @SerializedName("useWhileDriving")
        private boolean useWhileDriving;

        @SerializedName("sublicenseProhibited")
        private boolean sublicenseProhibited;

        @SerializedName("regionId")
        private String regionId;

        @SerializedName("copyrightNotice")
        private String copyrightNotice;

        /**
         * Initiates an instance of the class.
         */
        License() {
        }

        /**
         * The three booleans go through ParcelableUtils and are read as useWhileDriving,
         * feeToEndUserProhibited, sublicenseProhibited, which differs from the declaration order.
         * writeToParcel must keep this same order, or the flags swap values without any error.
         */
        protected License(Parcel in) {
            this.useWhileDriving = ParcelableUtils.readBoolean(in);
            this.feeToEndUserProhibited = ParcelableUtils.readBoolean(in);
            this.sublicenseProhibited = ParcelableUtils.readBoolean(in);
            this.regionId = in.readString();
            this.copyrightNotice = in.readString();
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            ParcelableUtils.writeBoolean(dest, this.useWhileDriving);
            ParcelableUtils.writeBoolean(dest, this.feeToEndUserProhibited);
            ParcelableUtils.writeBoolean(dest, this.sublicenseProhibited);
            dest.writeString(this.regionId);
            dest.writeString(this.copyrightNotice);
        }

        /**
         * Gets the copyright notice for camera's image.
         *
         * @return An instance of {@link String}
         */
        public final String getCopyrightNotice() {
            return copyrightNotice;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            License license = (License) o;

            // The booleans are compared first and the two strings next, with nulls handled; all
            // five must match.
            if (useWhileDriving != license.useWhileDriving) return false;
            if (feeToEndUserProhibited != license.feeToEndUserProhibited) return false;
            if (sublicenseProhibited != license.sublicenseProhibited) return false;
            if (regionId != null ? !regionId.equals(license.regionId) : license.regionId != null)
                return false;
            return !(copyrightNotice != null ? !copyrightNotice.equals(license.copyrightNotice) : license.copyrightNotice != null);

        }

        @Override
        public final int hashCode() {
            // Booleans count as 1 or 0, and each step multiplies by 31 before adding, so all five
            // fields feed the result; null strings add 0.
            int result = (useWhileDriving ? 1 : 0);
            result = 31 * result + (feeToEndUserProhibited ? 1 : 0);
            result = 31 * result + (sublicenseProhibited ? 1 : 0);
            result = 31 * result + (regionId != null ? regionId.hashCode() : 0);
            result = 31 * result + (copyrightNotice != null ? copyrightNotice.hashCode() : 0);
            return result;
        }

        @Override
        public final String toString() {
            return getClass().getSimpleName() + "= {" +
                    "useWhileDriving=" + useWhileDriving +
                    ", feeToEndUserProhibited=" + feeToEndUserProhibited +
                    ", sublicenseProhibited=" + sublicenseProhibited +
                    ", regionId='" + regionId + '\'' +
                    ", copyrightNotice='" + copyrightNotice + '\'' +
                    '}';
        }
    }

    /**
     * Represents a current status of camera's image.
     */
    public static final class Status implements Parcelable {

        /**
         * This is the CREATOR for Status, found by readParcelable in the Camera constructor.
         */
        public static final Creator<Status> CREATOR = new Creator<Status>() {
            @Override
            public final Status createFromParcel(Parcel source) {
                return new Status(source);
            }

            @Override
            public final Status[] newArray(int size) {
                return new Status[size];
            }
        };

        /**
         * A flag which indicates if the requested image is out of service.
         */
        @SerializedName("outOfService")
        private boolean outOfService;

        /**
         * Camera's update frequency.
         */
        @SerializedName("updateFreq")
        private long updateFreq;

        /**
         * Initiates a new instance of the class.
         */
        Status() {

        }

        /**
         * Reads outOfService through ParcelableUtils and then updateFreq as a long, in the same
         * order that writeToParcel uses.
         */
        protected Status(Parcel in) {
            this.outOfService = ParcelableUtils.readBoolean(in);
            this.updateFreq = in.readLong();
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            ParcelableUtils.writeBoolean(dest, this.outOfService);
            dest.writeLong(this.updateFreq);
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Status status = (Status) o;

            // Two statuses match only when both the flag and the frequency match.
            if (outOfService != status.outOfService) return false;
            return updateFreq == status.updateFreq;

        }

        @Override
        public final int hashCode() {
            int result = (outOfService ? 1 : 0);
            // updateFreq is folded into an int the same way as Camera's id.
            result = 31 * result + (int) (updateFreq ^ (updateFreq >>> 32));
            return result;
        }

        @Override
        public final String toString() {
            // The label updateFrequency here differs from the JSON key updateFreq; it only affects
            // the printed text.
            return getClass().getSimpleName() + " = {" +
                    "outOfService=" + outOfService +
                    ", updateFrequency=" + updateFreq +
                    '}';
        }
    }
}
