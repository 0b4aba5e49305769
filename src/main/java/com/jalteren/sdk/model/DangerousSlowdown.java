/*
 * Models a traffic slowdown event that Gson fills from JSON through the annotated fields and that
 * Android passes between components as a Parcelable. The outer class holds numeric fields and
 * three nested parts: location (point, segment, id list), schedule (start time string) and
 * description (road name, direction code, mile marker). Each class writes and reads its own parcel
 * data in the same field order. Severity and direction codes are turned into enum constants on
 * first use and kept in transient fields, which Gson skips and the parcel code never writes. Codes
 * with no matching constant become UNKNOWN.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.model.json.GeometryJsonAdapter;
import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;

/**
 * Holds information about a dangerous slowdown.
 */
public class DangerousSlowdown implements Parcelable {

    /**
     * Android looks up this public static CREATOR field to rebuild instances, and it delegates to
     * the parcel constructor below.
     */
    public static final Creator<DangerousSlowdown> CREATOR = new Creator<DangerousSlowdown>() {
        @Override
        public DangerousSlowdown createFromParcel(Parcel source) {
            return new DangerousSlowdown(source);
        }

        @Override
        public DangerousSlowdown[] newArray(int size) {
            return new DangerousSlowdown[size];
        }
    };

    /**
     * For JSON deserialization.
     */
    @SerializedName("id")
    private String id;

    /**
     * For JSON deserialization.
     */
    @SerializedName("version")
    private int version;

    /**
     * For JSON deserialization.
     */
    @SerializedName("severity")
    private int severity;

    /**
     * Severity resolved from the severity code, cached on first use.
     */
    transient private Severity severityCache;

    /**
     * For JSON deserialization.
     */
    @SerializedName("speedBefore")
    private int speedBefore;

    /**
     * For JSON deserialization.
     */
    @SerializedName("speedAt")
    private int speedAt;

    /**
     * For JSON deserialization.
     */
    @SerializedName("speedDelta")
    private int speedDelta;

    /**
     * For JSON deserialization.
     */
    @SerializedName("location")
    private LocationInformation location;

    /**
     * For JSON deserialization.
     */
    @SerializedName("schedule")
    private ScheduleInformation schedule;

    /**
     * For JSON deserialization.
     */
    @SerializedName("description")
    private DescriptionInformation description;

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any field added, removed or
     * reordered must change both methods together. severityCache is not restored here, and
     * getSeverity rebuilds it on demand.
     */
    protected DangerousSlowdown(Parcel source) {
        id = source.readString();
        version = source.readInt();
        severity = source.readInt();
        speedBefore = source.readInt();
        speedAt = source.readInt();
        speedDelta = source.readInt();
        // writeParcelable records a null part, so a missing location, schedule or description
        // comes back as null rather than failing.
        location = source.readParcelable(LocationInformation.class.getClassLoader());
        schedule = source.readParcelable(ScheduleInformation.class.getClassLoader());
        description = source.readParcelable(DescriptionInformation.class.getClassLoader());
    }

    /**
     * Gets Severity of event
     *
     * @return slowdown severity
     */
    public Severity getSeverity() {
        // After Gson or parcel construction the cache is empty, so the first call resolves the raw
        // code. For example, severity 3 gives SEVERITY_3, while 0 gives UNKNOWN because no
        // constant carries 0.
        if (severityCache == null) {
            severityCache = Severity.fromInt(severity);
        }

        return severityCache;
    }

    /**
     * Gets speed difference
     *
     * @return speed difference
     */
    public int getSpeedDelta() {
        // Returned as stored; it is not derived from speedBefore and speedAt.
        return speedDelta;
    }

    /**
     * Gets the position.
     *
     * @return position
     */
    public GeoPoint getPosition() {
        // Reads the package-private geometry field of the nested location directly.
        return location == null ? null : location.geometry;
    }

    /**
     * Gets occurrence start time. In UTC.
     *
     * @return occurrence start time
     */
    public Date getOccurrenceStartTimeUtc() {
        // Delegates to the schedule's parse-and-cache getter, so the result is null when the
        // schedule is absent or its string is empty or unparseable.
        return schedule == null ? null : schedule.getOccurrenceStartTimeUtc();
    }

    /**
     * Gets road name.
     *
     * @return road name or null
     */
    public String getRoadName() {
        return description == null ? null : description.roadName;
    }

    /**
     * Unlike the other getters, it falls back to UNKNOWN instead of null when the description is
     * absent.
     */
    public Direction getDirection() {
        return description == null ? Direction.UNKNOWN : description.getDirection();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the parcel constructor, which reads these values back one by
        // one.
        dest.writeString(id);
        dest.writeInt(version);
        dest.writeInt(severity);
        dest.writeInt(speedBefore);
        dest.writeInt(speedAt);
        dest.writeInt(speedDelta);
        dest.writeParcelable(location, flags);
        dest.writeParcelable(schedule, flags);
        dest.writeParcelable(description, flags);
    }

    @Override
     public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        DangerousSlowdown that = (DangerousSlowdown) obj;

        // id is compared without a null check, so equality expects both instances to carry an id.
        if (!id.equals(that.id)) return false;
        if (version != that.version) return false;
        // Compares raw severity codes, not resolved constants. Codes 0 and 7 both resolve to
        // UNKNOWN, yet they make two instances unequal.
        if (severity != that.severity) return false;
        if (speedBefore != that.speedBefore) return false;
        if (speedAt != that.speedAt) return false;
        if (speedDelta != that.speedDelta) return false;
        if (location != null ? !location.equals(that.location) : that.location != null) return false;
        if (schedule != null ? !schedule.equals(that.schedule) : that.schedule != null)
            return false;
        return description != null ? description.equals(that.description) : that.description == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, with the usual multiplier of 31, so equal
        // instances hash alike. Like equals, it dereferences id directly.
        int result = id.hashCode();
        result = 31 * result + version;
        result = 31 * result + severity;
        result = 31 * result + speedBefore;
        result = 31 * result + speedAt;
        result = 31 * result + speedDelta;
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (schedule != null ? schedule.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Calls getSeverity rather than reading the field, so printing an instance also fills the
        // severity cache.
        return  getClass().getSimpleName() + " = {" +
                "id=" + id +
                ", version=" + version +
                ", severity=" + getSeverity() +
                ", speedBefore=" + speedBefore +
                ", speedAt=" + speedAt +
                ", speedDelta=" + speedDelta +
                ", locationInformation=" + location +
                ", scheduleInformation=" + schedule +
                ", descriptionInformation=" + description +
                '}';
    }

    /**
     * Holds the event start time as its raw JSON string and parses it into a Date only when asked.
     * Only the string is parceled, compared and hashed.
     */
    public static final class ScheduleInformation implements Parcelable {
        public static final Creator<ScheduleInformation> CREATOR = new Creator<ScheduleInformation>() {
            @Override
            public ScheduleInformation createFromParcel(Parcel source) {
                return new ScheduleInformation(source);
            }

            @Override
            public ScheduleInformation[] newArray(int size) {
                return new ScheduleInformation[size];
            }
        };

        /**
         * For JSON deserialization.
         */
        @SerializedName("occurrenceStartTimeUTC")
        private String occurrenceStartTimeUtc;

        /**
         * Parsed form of the string. It is transient, so Gson neither reads nor writes it.
         */
        transient private Date occurrenceStartTime;

        protected ScheduleInformation(Parcel source) {
            // Reads the string with the ParcelableUtils counterpart of the writeString call in
            // writeToParcel.
            occurrenceStartTimeUtc = ParcelableUtils.readString(source);

            // Parses right after unparceling so the Date is cached. The return value is not needed
            // here.
            getOccurrenceStartTimeUtc();
        }

        /**
         * Gets occurrence start time. In UTC.
         *
         * @return occurrence start time
         */
        public final Date getOccurrenceStartTimeUtc() {
            // A failed parse leaves the cache null, so each later call tries to parse the same
            // string again. A null or empty string skips parsing and yields null.
            if (occurrenceStartTime == null) {
                if (!TextUtils.isEmpty(occurrenceStartTimeUtc)) {
                    try {
                        occurrenceStartTime = JalterenDateUtils.getDateFromString(occurrenceStartTimeUtc, true);
                    } catch (ParseException ignored) {
                    }
                }
            }
            return occurrenceStartTime;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            ParcelableUtils.writeString(dest, occurrenceStartTimeUtc);
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            ScheduleInformation that = (ScheduleInformation) obj;

            // Equality uses the raw string, so two strings naming the same instant in different
            // formats are unequal.
            return occurrenceStartTimeUtc != null ? occurrenceStartTimeUtc.equals(that.occurrenceStartTimeUtc) : that.occurrenceStartTimeUtc == null;

        }

        @Override
        public final int hashCode() {
            return occurrenceStartTimeUtc != null ? occurrenceStartTimeUtc.hashCode() : 0;
        }

        @Override
        public final String toString() {
            // Prints the parsed Date, or null, not the raw string.
            return "{" +
                    "occurrenceStartTimeUTC=" + getOccurrenceStartTimeUtc() +
                    '}';
        }
    }

    /**
     * Groups the point, road segment and list of integer ids where the slowdown sits. The point is
     * read by the outer class's getPosition.
     */
    public static final class LocationInformation implements Parcelable {
        public static final Creator<LocationInformation> CREATOR = new Creator<LocationInformation>() {
            @Override
            public LocationInformation createFromParcel(Parcel source) {
                return new LocationInformation(source);
            }

            @Override
            public LocationInformation[] newArray(int size) {
                return new LocationInformation[size];
            }
        };

        /**
         * For JSON deserialization.
         */
        @JsonAdapter(GeometryJsonAdapter.class)
        @SerializedName("geometry")
        GeoPoint geometry;

        /**
         * For JSON deserialization.
         */
        @SerializedName("segment")
        private SegmentInformation segment;

        /**
         * For JSON deserialization.
         */
        @SerializedName("geoIds")
        private int[] geoIds;

        protected LocationInformation(Parcel source) {
            geometry = source.readParcelable(GeoPoint.class.getClassLoader());
            segment = source.readParcelable(SegmentInformation.class.getClassLoader());

            // The count written first tells the reader how large an array to allocate before
            // filling it.
            int size = source.readInt();
            // The array is allocated even for a count of 0, so a null id list written to a parcel
            // comes back as an empty array.
            geoIds = new int[size];
            if (size > 0) {
                // readIntArray fills the preallocated array, whose length must match the one
                // writeIntArray stored. It is skipped when the count is 0 because no array data
                // was written.
                source.readIntArray(geoIds);
            }
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(geometry, flags);
            dest.writeParcelable(segment, flags);
            // A null or empty array is stored as a count of 0 and no array data.
            if (geoIds == null || geoIds.length == 0) {
                dest.writeInt(0);
            } else {
                dest.writeInt(geoIds.length);
                dest.writeIntArray(geoIds);
            }
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            LocationInformation that = (LocationInformation) obj;

            if (geometry != null ? !geometry.equals(that.geometry) : that.geometry != null)
                return false;

            // Arrays.equals compares element by element. A null array equals only another null
            // array.
            if (!Arrays.equals(geoIds, that.geoIds)) return false;
            return segment != null ? segment.equals(that.segment) : that.segment == null;

        }

        @Override
        public final int hashCode() {
            int result = geometry != null ? geometry.hashCode() : 0;
            result = 31 * result + (segment != null ? segment.hashCode() : 0);
            // Arrays.hashCode is content-based and gives 0 for a null array, which keeps it
            // consistent with Arrays.equals above.
            result = 31 * result + Arrays.hashCode(geoIds);
            return result;
        }

        @Override
        public final String toString() {
            return  "{" +
                    "position=" + geometry +
                    ", segmentInformation=" + segment +
                    ", geoId=" + Arrays.toString(geoIds) +
                    '}';
        }
    }

    /**
     * Describes a road segment by a type string, a code string and an integer offset. All three
     * fields take part in parceling, equality and hashing.
     */
    public static final class SegmentInformation implements Parcelable {
        public static final Creator<SegmentInformation> CREATOR = new Creator<SegmentInformation>() {
            @Override
            public SegmentInformation createFromParcel(Parcel source) {
                return new SegmentInformation(source);
            }

            @Override
            public SegmentInformation[] newArray(int size) {
                return new SegmentInformation[size];
            }
        };

        /**
         * For JSON deserialization.
         */
        @SerializedName("type")
        private String type;

        /**
         * For JSON deserialization.
         */
        @SerializedName("code")
        private String code;

        /**
         * For JSON deserialization.
         */
        @SerializedName("offset")
        private int offset;

        /**
         * Used by the parcel constructor so that reading and assignment happen in one place.
         */
        private SegmentInformation(String type, String code, int offset) {
            this.type = type;
            this.code = code;
            this.offset = offset;
        }

        protected SegmentInformation(Parcel source) {
            // Java evaluates arguments left to right, so the reads happen in the order type, code,
            // offset, matching writeToParcel.
            this(ParcelableUtils.readString(source),
                    ParcelableUtils.readString(source),
                    source.readInt());
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            ParcelableUtils.writeString(dest, type);
            ParcelableUtils.writeString(dest, code);
            dest.writeInt(offset);
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            SegmentInformation that = (SegmentInformation) obj;

            if (offset != that.offset) return false;
            if (type != null ? !type.equals(that.type) : that.type != null) return false;
            return code != null ? code.equals(that.code) : that.code == null;

        }

        @Override
        public final int hashCode() {
            int result = type != null ? type.hashCode() : 0;
            result = 31 * result + (code != null ? code.hashCode() : 0);
            result = 31 * result + offset;
            return result;
        }

        @Override
        public final String toString() {
            return  "{" +
                    "type='" + type + '\'' +
                    ", code='" + code + '\'' +
                    ", offset=" + offset +
                    '}';
        }
    }

    /**
     * Carries the human-readable description: road name, direction code and mile marker. The
     * direction code is resolved lazily into a Direction constant.
     */
    public static final class DescriptionInformation implements Parcelable {
        public static final Creator<DescriptionInformation> CREATOR = new Creator<DescriptionInformation>() {
            @Override
            public DescriptionInformation createFromParcel(Parcel source) {
                return new DescriptionInformation(source);
            }

            @Override
            public DescriptionInformation[] newArray(int size) {
                return new DescriptionInformation[size];
            }
        };

        /**
         * For JSON deserialization.
         */
        @SerializedName("roadName")
        String roadName;

        /**
         * For JSON deserialization.
         */
        @SerializedName("direction")
        private int directionCode;

        /**
         * Resolved direction, transient so Gson leaves it out. It is filled either by the
         * constructor or by getDirection.
         */
        transient private Direction direction;

        /**
         * For JSON deserialization.
         */
        @SerializedName("mileMarker")
        private String mileMarker;

        private DescriptionInformation(String roadName, Direction direction, String mileMarker) {
            this.roadName = roadName;
            this.direction = direction;
            // Takes the code from the resolved constant, so an unknown code read from a parcel is
            // normalised. For example, 9 becomes UNKNOWN and is stored as 0.
            this.directionCode = this.direction.value;
            this.mileMarker = mileMarker;
        }

        protected DescriptionInformation(Parcel source) {
            // Arguments are evaluated left to right, so the parcel is read as road name, direction
            // code, mile marker. That is the order writeToParcel writes them.
            this(ParcelableUtils.readString(source),
                    Direction.fromInt(source.readInt()),
                    ParcelableUtils.readString(source)
            );
        }

        /**
         * Resolves the direction from its code and caches it.
         */
        final Direction getDirection() {
            if (direction == null) {
                direction = Direction.fromInt(directionCode);
            }
            return direction;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            ParcelableUtils.writeString(dest, roadName);
            // Writes the resolved constant's value, not the raw directionCode. A JSON code of 9 is
            // therefore written as 0.
            dest.writeInt(getDirection().value);
            ParcelableUtils.writeString(dest, mileMarker);
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            DescriptionInformation that = (DescriptionInformation) obj;

            // Compares resolved constants, so raw codes 9 and 0 count as equal here. The outer
            // class compares severity by raw code instead.
            if (getDirection() != that.getDirection()) return false;
            if (mileMarker != null ? !mileMarker.equals(that.mileMarker) : that.mileMarker != null)
                return false;
            return roadName != null ? roadName.equals(that.roadName) : that.roadName == null;

        }

        @Override
        public final int hashCode() {
            int result = roadName != null ? roadName.hashCode() : 0;
            // Hashes the resolved value, not the raw code, so instances that equals treats as
            // equal also hash alike.
            result = 31 * result + getDirection().value;
            result = 31 * result + (mileMarker != null ? mileMarker.hashCode() : 0);
            return result;
        }

        @Override
        public final String toString() {
            return  "{" +
                    "roadName='" + roadName + '\'' +
                    ", direction=" + getDirection() +
                    ", mileMarker='" + mileMarker + '\'' +
                    '}';
        }
    }

    /**
     * Maps severity codes -1 and 1 to 5 onto constants. No constant carries 0, so 0 resolves to
     * UNKNOWN.
     */
    public enum Severity {
        /**
         * Unknown
         */
        UNKNOWN(-1),

        /**
         * 1
         */
        SEVERITY_1(1),

        /**
         * 2
         */
        SEVERITY_2(2),

        /**
         * 3
         */
        SEVERITY_3(3),

        /**
         * 4
         */
        SEVERITY_4(4),

        /**
         * 5
         */
        SEVERITY_5(5);

        private final int value;

        Severity(int value) {
            this.value = value;
        }

        /**
         * Scans every constant linearly and returns the first whose code matches. It never returns
         * null: any unmatched code, such as 0 or 6, yields UNKNOWN.
         */
        static Severity fromInt(int value) {
            for (Severity severity : values()) {
                if (severity.value == value) {
                    return severity;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Maps direction codes 0 to 6 onto constants, with 0 reserved for UNKNOWN.
     */
    public enum Direction {
        /**
         * Unknown
         */
        UNKNOWN(0),

        /**
         * Northbound
         */
        NORTHBOUND(1),

        /**
         * South bound
         */
        SOUTHBOUND(2),

        /**
         * East bound
         */
        EASTBOUND(3),

        /**
         * westbound
         */
        WESTBOUND(4),

        /**
         * clockwise
         */
        CLOCKWISE(5),

        /**
         * counter clockwise
         */
        COUNTERCLOCKWISE(6);

        private final int value;

        Direction(int value) {
            this.value = value;
        }

        /**
         * Linear scan like Severity.fromInt. Unmatched codes, such as -1 or 7, yield UNKNOWN
         * rather than null, which the DescriptionInformation constructor relies on when it reads
         * the constant's value.
         */
        static Direction fromInt(int value) {
            for (Direction direction : Direction.values()) {
                if (direction.value == value) {
                    return direction;
                }
            }
            return Direction.UNKNOWN;
        }
    }
}
