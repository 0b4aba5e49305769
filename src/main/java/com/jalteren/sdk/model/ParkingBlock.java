/*
 * Models a parking block as it arrives from JSON through Gson and as it travels between Android
 * components in a Parcel. A block holds an id, static content (an encoded geometry string, street
 * names and pay stations) and a list of sections. Each section carries side text, an offset,
 * static content (capacity, prices, restrictions, zone text) and dynamic content (availability).
 * Raw strings are stored as received and are turned into GeoPoints or enums only when a getter
 * first asks, then cached in transient fields that JSON, parcels, equals and hashCode all ignore.
 * Every Parcelable writes its fields in a fixed order, and its Parcel constructor reads them back
 * in exactly that order.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.ParcelableUtils;
import com.jalteren.sdk.utils.RouteCodec;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * {@linkplain ParkingBlock} describes a parking block: its geometry, street name and parking sections.
 */
public class ParkingBlock implements Parcelable {
    /**
     * Block id, read from the JSON key "id"; it is also the first value in this class's parcel
     * layout.
     */
    @SerializedName("id")
    private String blockId;
    /**
     * Gson leaves this null when the key is absent. The getter passes the stored reference to
     * asReadOnlyList rather than returning it directly.
     */
    @SerializedName("parkingSections")
    private List<ParkingSection> parkingSections;
    /**
     * May be null; every geometry getter and getStreetName checks it before touching it.
     */
    @SerializedName("staticContent")
    private ParkingBlockStaticContent staticContent;

    /**
     * @param source Parcel to deserialize
     */
    protected ParkingBlock(final Parcel source) {
        // The read order here must mirror writeToParcel: id string, then static content, then the
        // sections list. Swapping either side makes every later read consume the wrong bytes.
        blockId = ParcelableUtils.readString(source);
        // The nested class's own loader is passed so the parcelled static content can be recreated
        // as that type before the cast.
        staticContent = (ParkingBlockStaticContent) ParcelableUtils.readParcelable(source,
                ParkingBlockStaticContent.class.getClassLoader());
        // Sections are rebuilt one by one through ParkingSection.CREATOR into an ArrayList.
        parkingSections = ParcelableUtils.readTypedListIntoArrayList(source, ParkingSection.CREATOR);
    }

    /**
     * @return Beginning {@link GeoPoint}
     */
    public GeoPoint getFromPoint() {
        // Stays null when there is no static content or when the geometry decodes to no points.
        GeoPoint fromPoint = null;

        if (staticContent != null) {
            // geometryPoints is transient, so it starts null after Gson parsing or unparcelling.
            // decodeGeometry fills it on the first call, and later calls reuse the cached list.
            staticContent.decodeGeometry();
            // For a null or empty geometry string, decodeGeometry assigns an empty list, so that
            // case falls through and returns null.
            if (!staticContent.geometryPoints.isEmpty()) {
                // For decoded points [A, B, C] this yields A.
                fromPoint = staticContent.geometryPoints.get(0);
            }
        }

        return fromPoint;
    }

    /**
     * @return Ending {@link GeoPoint}
     */
    public GeoPoint getToPoint() {
        GeoPoint toPoint = null;

        if (staticContent != null) {
            staticContent.decodeGeometry();
            if (!staticContent.geometryPoints.isEmpty()) {
                // The last index is size() - 1. For [A, B, C] that is index 2, giving C. A
                // single-point geometry returns the same point as getFromPoint.
                toPoint = staticContent.geometryPoints.get(staticContent.geometryPoints.size() - 1);
            }
        }

        return toPoint;
    }

    /**
     * @return Immutable {@link List} of {@link GeoPoint}'s defining this block.
     */
    public List<GeoPoint> getGeometryPoints() {
        // Remains null when static content is missing, and that null is what reaches
        // asReadOnlyList below.
        List<GeoPoint> geoPoints = null;

        if (staticContent != null) {
            staticContent.decodeGeometry();
            // The cached decoded list is taken by reference, so repeated calls hand the same list
            // to the wrapper without decoding again.
            geoPoints = staticContent.geometryPoints;
        }

        return CollectionUtils.asReadOnlyList(geoPoints);
    }

    /**
     * @return Name of the street on which the parking block is located.
     */
    public String getStreetName() {
        // Null when no static content was provided. Otherwise it is the single string unwrapped
        // from the JSON array.
        return staticContent != null ? staticContent.streetName : null;
    }

    /**
     * @return Immutable {@link List} of {@link ParkingSection}'s for this block.
     */
    public List<ParkingSection> getParkingSections() {
        // Goes through the same read-only wrapper as the geometry points.
        return CollectionUtils.asReadOnlyList(parkingSections);
    }

    @Override
    public boolean equals(final Object o) {
        // The identity shortcut skips all field comparisons when both references are the same
        // object.
        boolean isEqual = (this == o);
        // Comparing getClass() instead of using instanceof means an instance of a subclass is
        // never equal to a plain ParkingBlock.
        if (!isEqual && (o != null && getClass() == o.getClass())) {
            final ParkingBlock that = (ParkingBlock) o;
            // Each clause is a null-safe comparison: two nulls count as equal, while one null
            // against a value counts as unequal. The nested static content comparison ignores its
            // decoded geometry cache.
            isEqual = !(blockId != null ? !blockId.equals(that.blockId) : that.blockId != null)
                    && !(staticContent != null ? !staticContent.equals(that.staticContent) : that.staticContent != null)
                    && !(parkingSections != null ? !parkingSections.equals(that.parkingSections) : that.parkingSections != null);
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, in the same order, with a null field
        // contributing 0. Objects that are equal therefore get the same hash.
        int result = blockId != null ? blockId.hashCode() : 0;
        result = 31 * result + (staticContent != null ? staticContent.hashCode() : 0);
        result = 31 * result + (parkingSections != null ? parkingSections.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Debug text only; the nested static content and sections print through their own toString
        // methods.
        return getClass().getSimpleName()
                + " = {id='"
                + blockId
                + '\''
                + ", staticContent="
                + staticContent
                + ", parkingSections="
                + parkingSections
                + '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order (id, static content, sections) is the layout the Parcel constructor
        // reads back.
        ParcelableUtils.writeString(dest, blockId);
        ParcelableUtils.writeParcelable(dest, flags, staticContent);
        ParcelableUtils.writeTypedList(dest, parkingSections);
    }

    /**
     * Creates {@link ParkingBlock} instances from {@link Parcel}'s
     */
    public static final Parcelable.Creator<ParkingBlock> CREATOR = new Parcelable.Creator<ParkingBlock>() {
        // Android locates this public static CREATOR to rebuild blocks, and it delegates to the
        // protected Parcel constructor.
        @Override
        public ParkingBlock createFromParcel(final Parcel source) {
            return new ParkingBlock(source);
        }

        @Override
        public ParkingBlock[] newArray(final int size) {
            // Returns an array of nulls of the requested size, which is used when a parcel carries
            // an array of blocks.
            return new ParkingBlock[size];
        }
    };

    /**
     * {@linkplain ParkingBlockStaticContent} contains static data about parking block such as geometry, street names and pay stations
     */
    protected static final class ParkingBlockStaticContent implements Parcelable {
        /**
         * The encoded route string. It is the only input for geometryPoints and is decoded lazily,
         * not during parsing.
         */
        @SerializedName("geometry")
        private String geometry;
        /**
         * The JSON holds this value as a one-element string array; the adapter unwraps it to a
         * plain string on read.
         */
        @JsonAdapter(JsonArrayToSingleStringAdapter.class)
        @SerializedName("streetName")
        protected String streetName;
        /**
         * Uses the same array unwrapping as streetName. This name and toStreetName are parcelled,
         * compared and printed along with the other fields.
         */
        @JsonAdapter(JsonArrayToSingleStringAdapter.class)
        @SerializedName("fromStreetName")
        protected String fromStreetName;
        @JsonAdapter(JsonArrayToSingleStringAdapter.class)
        @SerializedName("toStreetName")
        protected String toStreetName;
        /**
         * Pay stations parsed from JSON; each entry carries its own coordinates and payment
         * methods.
         */
        @SerializedName("payStations")
        protected List<PayStation> payStations;
        /**
         * Transient, so Gson skips it and it is never parcelled. Null means "not decoded yet,"
         * which is the flag decodeGeometry tests.
         */
        protected transient List<GeoPoint> geometryPoints;
        /**
         * Created on the first decode of a non-empty geometry and kept for any later decode on
         * this instance.
         */
        protected transient RouteCodec routeCodec;

        /**
         * @param source Parcel to deserialize
         */
        protected ParkingBlockStaticContent(final Parcel source) {
            // Reads five values in writeToParcel's order. The decoded points are not in the
            // parcel, so the copy decodes again on its first geometry request.
            geometry = ParcelableUtils.readString(source);
            streetName = ParcelableUtils.readString(source);
            fromStreetName = ParcelableUtils.readString(source);
            toStreetName = ParcelableUtils.readString(source);
            payStations = ParcelableUtils.readTypedListIntoArrayList(source, PayStation.CREATOR);
        }

        @Override
        public boolean equals(final Object o) {
            boolean isEqual = (this == o);
            if (!isEqual && (o != null && getClass() == o.getClass())) {
                final ParkingBlockStaticContent that = (ParkingBlockStaticContent) o;
                // Compares only the five parsed fields. geometryPoints and routeCodec are left
                // out, so a decoded instance still equals an undecoded copy of the same data.
                isEqual = !(geometry != null ? !geometry.equals(that.geometry) : that.geometry != null)
                        && !(streetName != null ? !streetName.equals(that.streetName) : that.streetName != null)
                        && !(fromStreetName != null ? !fromStreetName.equals(that.fromStreetName) : that.fromStreetName != null)
                        && !(toStreetName != null ? !toStreetName.equals(that.toStreetName) : that.toStreetName != null)
                        && !(payStations != null ? !payStations.equals(that.payStations) : that.payStations != null);
            }
            return isEqual;
        }

        @Override
        public int hashCode() {
            // Hashes the same five fields equals compares, keeping the two methods consistent
            // whether or not the geometry has been decoded.
            int result = geometry != null ? geometry.hashCode() : 0;
            result = 31 * result + (streetName != null ? streetName.hashCode() : 0);
            result = 31 * result + (fromStreetName != null ? fromStreetName.hashCode() : 0);
            result = 31 * result + (toStreetName != null ? toStreetName.hashCode() : 0);
            result = 31 * result + (payStations != null ? payStations.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName()
                    + " = {geometry="
                    + geometry
                    + ", streetName="
                    + streetName
                    + ", fromStreetName="
                    + fromStreetName
                    + ", toStreetName="
                    + toStreetName
                    + ", payStations="
                    + payStations
                    + '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // The write order (geometry, three names, stations) must stay in step with the Parcel
            // constructor above.
            ParcelableUtils.writeString(dest, geometry);
            ParcelableUtils.writeString(dest, streetName);
            ParcelableUtils.writeString(dest, fromStreetName);
            ParcelableUtils.writeString(dest, toStreetName);
            ParcelableUtils.writeTypedList(dest, payStations);
        }

        /**
         * Creates {@link ParkingBlockStaticContent} instances from {@link Parcel}'s
         */
        public static final Parcelable.Creator<ParkingBlockStaticContent> CREATOR = new Parcelable.Creator<ParkingBlockStaticContent>() {
            @Override
            public ParkingBlockStaticContent createFromParcel(final Parcel source) {
                return new ParkingBlockStaticContent(source);
            }

            @Override
            public ParkingBlockStaticContent[] newArray(final int size) {
                return new ParkingBlockStaticContent[size];
            }
        };

        /**
         * Helper method to decode geometry string into {@linkplain #geometryPoints} list of {@link GeoPoint}'s
         */
        protected final void decodeGeometry() {
            // The null test makes decoding run at most once per instance; an already decoded list,
            // even an empty one, returns immediately.
            if (geometryPoints == null) {
                // TextUtils.isEmpty is true for both null and "". Either case stores an empty
                // list, which also marks decoding as done.
                if (TextUtils.isEmpty(geometry)) {
                    geometryPoints = Collections.emptyList();
                } else {
                    if (routeCodec == null) {
                        // The codec is only needed when there is text to decode, so it is not
                        // created for blocks without geometry.
                        routeCodec = new RouteCodec();
                    }

                    // decode returns Location objects, and map converts each one to a GeoPoint
                    // while keeping their order. The 1e-05 and false arguments are passed to the
                    // codec unchanged.
                    geometryPoints = CollectionUtils.map(
                            routeCodec.decode(geometry, 1e-05, false),
                            new CollectionUtils.IFunction<android.location.Location, GeoPoint>() {
                                @Override
                                public GeoPoint apply(final android.location.Location location) {
                                    // The conversion applied to every decoded Location, one
                                    // GeoPoint each.
                                    return GeoPoint.fromLocation(location);
                                }
                            }
                    );
                }
            }
        }
    }

    /**
     * Contains list of parking payment methods for a given {@linkplain PayStation}
     */
    protected static final class PaymentMethods implements Parcelable {
        /**
         * The JSON key "paymentMethod" holds a list. This class exists as the wrapper object
         * between a pay station and that list.
         */
        @SerializedName("paymentMethod")
        private List<PaymentMethod> paymentMethods;

        /**
         * @param source Parcel to deserialize
         */
        protected PaymentMethods(final Parcel source) {
            // The list is the only field, so the parcel layout is just this typed list.
            paymentMethods = ParcelableUtils.readTypedListIntoArrayList(source, PaymentMethod.CREATOR);
        }

        @Override
        public boolean equals(final Object o) {
            boolean isEqual = (this == o);
            if (!isEqual && (o != null && getClass() == o.getClass())) {
                final PaymentMethods that = (PaymentMethods) o;
                // Null-safe list equality; a null list equals only another null list.
                isEqual = !(paymentMethods != null ? !paymentMethods.equals(that.paymentMethods) : that.paymentMethods != null);
            }
            return isEqual;
        }

        @Override
        public int hashCode() {
            // Uses the list's hash, or 0 for a null list, to match equals.
            return paymentMethods != null ? paymentMethods.hashCode() : 0;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName()
                    + " = {methods="
                    + paymentMethods
                    + '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Writes the same single typed list the Parcel constructor reads.
            ParcelableUtils.writeTypedList(dest, paymentMethods);
        }

        /**
         * Creates {@link PaymentMethods} instances from {@link Parcel}'s
         */
        public static final Parcelable.Creator<PaymentMethods> CREATOR = new Parcelable.Creator<PaymentMethods>() {
            @Override
            public PaymentMethods createFromParcel(final Parcel source) {
                return new PaymentMethods(source);
            }

            @Override
            public PaymentMethods[] newArray(final int size) {
                return new PaymentMethods[size];
            }
        };
    }

    /**
     * {@linkplain PaymentMethod} type
     */
    public static final class PaymentMethod implements Parcelable {
        /**
         * Free text from the JSON key "details"; it is kept as a string.
         */
        @SerializedName("details")
        private String details;
        /**
         * The method text from the JSON key "value". toString labels it "method".
         */
        @SerializedName("value")
        private String value;

        /**
         * @param source Parcel to deserialize
         */
        protected PaymentMethod(final Parcel source) {
            // Reads details first and value second, the same order writeToParcel uses.
            details = ParcelableUtils.readString(source);
            value = ParcelableUtils.readString(source);
        }

        @Override
        public boolean equals(final Object o) {
            boolean isEqual = (this == o);
            if (!isEqual && (o != null && getClass() == o.getClass())) {
                final PaymentMethod that = (PaymentMethod) o;
                // Both string fields are compared null-safely, as in the other nested types.
                isEqual = !(details != null ? !details.equals(that.details) : that.details != null)
                        && !(value != null ? !value.equals(that.value) : that.value != null);
            }
            return isEqual;
        }

        @Override
        public int hashCode() {
            // Combines the two strings with multiplier 31, with null counting as 0.
            int result = details != null ? details.hashCode() : 0;
            result = 31 * result + (value != null ? value.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName()
                    + "{details='"
                    + (TextUtils.isEmpty(details) ? "<none>" : details)
                    + '\''
                    + ", method='"
                    + (TextUtils.isEmpty(value) ? "<none>" : value)
                    + '\''
                    + '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Write order: details, then value.
            ParcelableUtils.writeString(dest, details);
            ParcelableUtils.writeString(dest, value);
        }

        /**
         * Creates {@link PaymentMethod} instances from {@link Parcel}'s
         */
        public static final Parcelable.Creator<PaymentMethod> CREATOR = new Parcelable.Creator<PaymentMethod>() {
            @Override
            public PaymentMethod createFromParcel(final Parcel source) {
                return new PaymentMethod(source);
            }

            @Override
            public PaymentMethod[] newArray(final int size) {
                return new PaymentMethod[size];
            }
        };
    }

    /**
     * {@linkplain PayStation} contains the information about pay stations for this parking block: location,
     * id and supported payment methods
     */
    public static final class PayStation implements Parcelable {
        /**
         * Station id from the JSON key "id".
         */
        @SerializedName("id")
        private String stationId;
        /**
         * Latitude as a primitive double; it is 0.0 if the key is missing.
         */
        @SerializedName("latitude")
        private double latitude;
        @SerializedName("longitude")
        private double longitude;
        /**
         * The wrapper object that holds the station's list of payment methods.
         */
        @SerializedName("paymentMethods")
        private PaymentMethods paymentMethods;

        /**
         * @param source Parcel to deserialize
         */
        protected PayStation(final Parcel source) {
            // Reads the id string, two raw doubles, and then the nested wrapper, in the same order
            // writeToParcel writes them.
            stationId = ParcelableUtils.readString(source);
            latitude = source.readDouble();
            longitude = source.readDouble();
            paymentMethods = (PaymentMethods) ParcelableUtils.readParcelable(source, PaymentMethods.class.getClassLoader());
        }

        @Override
        public boolean equals(final Object o) {
            boolean isEqual = (this == o);
            if (!isEqual && (o != null && getClass() == o.getClass())) {
                final PayStation that = (PayStation) o;
                // Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from
                // -0.0. This matches the doubleToLongBits hashing below.
                isEqual = Double.compare(that.latitude, latitude) == 0
                        && Double.compare(that.longitude, longitude) == 0
                        && !(stationId != null ? !stationId.equals(that.stationId) : that.stationId != null)
                        && !(paymentMethods != null ? !paymentMethods.equals(that.paymentMethods) : that.paymentMethods != null);
            }
            return isEqual;
        }

        @Override
        public int hashCode() {
            int result = stationId != null ? stationId.hashCode() : 0;
            // Folds the 64-bit pattern into an int by XOR-ing it with its upper half shifted down,
            // then keeping the low 32 bits. Latitude 0.0 has all-zero bits and contributes 0.
            long temp = Double.doubleToLongBits(latitude);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(longitude);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            result = 31 * result + (paymentMethods != null ? paymentMethods.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName()
                    + "{id='"
                    + stationId
                    + '\''
                    + ", latitude="
                    + latitude
                    + ", longitude="
                    + longitude
                    + ", paymentMethods="
                    + paymentMethods
                    + '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            ParcelableUtils.writeString(dest, stationId);
            // Coordinates are written as raw doubles between the id and the payment methods; the
            // constructor reads that same sequence.
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
            ParcelableUtils.writeParcelable(dest, flags, paymentMethods);
        }

        /**
         * Creates {@link PayStation} instances from {@link Parcel}'s
         */
        public static final Parcelable.Creator<PayStation> CREATOR = new Parcelable.Creator<PayStation>() {
            @Override
            public PayStation createFromParcel(final Parcel source) {
                return new PayStation(source);
            }

            @Override
            public PayStation[] newArray(final int size) {
                return new PayStation[size];
            }
        };
    }

    /**
     * {@linkplain Offset} contains the parking block section start/end offset.
     */
    public static final class Offset implements Parcelable {
        /**
         * Start offset of a section within its block, as an int.
         */
        @SerializedName("start")
        private int start;
        @SerializedName("end")
        private int end;

        /**
         * @param source Parcel to deserialize
         */
        protected Offset(final Parcel source) {
            // Reads start and then end, matching the two writeInt calls in writeToParcel.
            start = source.readInt();
            end = source.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeInt(start);
            dest.writeInt(end);
        }

        /**
         * Creates {@link Offset} instances from {@link Parcel}
         */
        public static final Parcelable.Creator<Offset> CREATOR = new Parcelable.Creator<Offset>() {
            @Override
            public Offset createFromParcel(final Parcel source) {
                return new Offset(source);
            }

            @Override
            public Offset[] newArray(final int size) {
                return new Offset[size];
            }
        };

        @Override
        public boolean equals(final Object o) {
            boolean isEqual = (this == o);
            if (!isEqual && (o != null && getClass() == o.getClass())) {
                final Offset offset = (Offset) o;
                // Two offsets are equal only when both ends match.
                isEqual = start == offset.start && end == offset.end;
            }
            return isEqual;
        }

        @Override
        public int hashCode() {
            // For start 3 and end 10 the hash is 31 * 3 + 10 = 103.
            int result = start;
            result = 31 * result + end;
            return result;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName()
                    + "{start="
                    + start
                    + ", end="
                    + end
                    + '}';
        }
    }

    /**
     * {@linkplain ParkingSection} provides details about each section of a given parking block: side, capacity,
     * pricing, parking zone and availability.
     */
    public static final class ParkingSection implements Parcelable {
        /**
         * The raw side text is kept, and getSide turns it into an enum when first asked.
         */
        @SerializedName("side")
        private String sideText;
        /**
         * Start and end offsets of this section.
         */
        @SerializedName("offset")
        private Offset offset;
        /**
         * Static details (capacity, prices, restrictions, zone text); may be null.
         */
        @SerializedName("staticContent")
        private ParkingSectionStaticContent staticContent;
        /**
         * Live details, currently only availability; may be null.
         */
        @SerializedName("dynamicContent")
        private ParkingSectionDynamicContent dynamicContent;
        /**
         * A transient cache for getSide, so JSON, parcels, equals and hashCode all ignore it.
         */
        private transient Side side;
        /**
         * A transient cache for getParkingZone, with the same exclusions as side.
         */
        private transient Zone parkingZone;

        /**
         * @param source Parcel to deserialize
         */
        protected ParkingSection(final Parcel source) {
            // Reads four values in writeToParcel's order. The cached side and zone are not read,
            // so they are recomputed on first use.
            sideText = ParcelableUtils.readString(source);
            offset = (Offset) ParcelableUtils.readParcelable(source, Offset.class.getClassLoader());
            staticContent = (ParkingSectionStaticContent) ParcelableUtils.readParcelable(source,
                    ParkingSectionStaticContent.class.getClassLoader());
            dynamicContent = (ParkingSectionDynamicContent) ParcelableUtils.readParcelable(source,
                    ParkingSectionDynamicContent.class.getClassLoader());
        }

        /**
         * @return {@link Side} for this section.
         */
        public Side getSide() {
            // Converts once and caches the result. If sideText is null or empty, side stays null,
            // this returns null, and the check runs again on each call. Unknown text maps to
            // OTHER, and "left" maps to LEFT.
            if (side == null && !TextUtils.isEmpty(sideText)) {
                side = Side.fromValue(sideText);
            }
            return side;
        }

        /**
         * @return parking capacity (this will be Integer.MIN_VALUE if no static content available)
         */
        public int getCapacity() {
            // Integer.MIN_VALUE separates "no static content" from a real capacity of 0. If static
            // content exists but the capacity key was missing, the int keeps its default of 0.
            return staticContent == null ? Integer.MIN_VALUE : staticContent.capacity;
        }

        /**
         * @return parking payment details or an empty list if not available
         */
        public List<PricingPayment> getPricingPayments() {
            // unmodifiableList wraps the stored list instead of copying it. Callers get an empty
            // list when either the static content or its price list is null.
            return Collections.unmodifiableList(staticContent != null && staticContent.pricingPayments != null
                    ? staticContent.pricingPayments
                    : Collections.<PricingPayment>emptyList());
        }

        /**
         * @return parking zone or {@linkplain Zone#NONE} if not available
         */
        public Zone getParkingZone() {
            // fromValue never returns null and NONE is non-null, so the zone is cached after the
            // first call, unlike side.
            if (parkingZone == null) {
                // Null zone text gives NONE, and unknown text also ends as NONE through fromValue.
                // For example, "paidparking" gives PAID_PARKING.
                parkingZone = staticContent != null && staticContent.parkingZone != null
                    ? Zone.fromValue(staticContent.parkingZone)
                    : Zone.NONE;
            }
            return parkingZone;
        }

        /**
         * @return {@link Availability} if provided, null otherwise
         */
        public Availability getAvailability() {
            // Null when there is no dynamic content, or when that content has no availability.
            return dynamicContent == null ? null : dynamicContent.availability;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Write order: side text, offset, static content, dynamic content. The constructor
            // reads this order.
            ParcelableUtils.writeString(dest, sideText);
            ParcelableUtils.writeParcelable(dest, flags, offset);
            ParcelableUtils.writeParcelable(dest, flags, staticContent);
            ParcelableUtils.writeParcelable(dest, flags, dynamicContent);
        }

        @Override
        public boolean equals(final Object o) {
            boolean isEqual = (this == o);
            if (!isEqual && (o != null && getClass() == o.getClass())) {
                final ParkingSection that = (ParkingSection) o;
                // Compares only the four parsed fields; the side and zone caches do not affect
                // equality.
                isEqual = !(sideText != null ? !sideText.equals(that.sideText) : that.sideText != null)
                        && !(offset != null ? !offset.equals(that.offset) : that.offset != null)
                        && !(staticContent != null ? !staticContent.equals(that.staticContent) : that.staticContent != null)
                        && !(dynamicContent != null ? !dynamicContent.equals(that.dynamicContent) : that.dynamicContent != null);
            }
            return isEqual;
        }

        @Override
        public int hashCode() {
            // Hashes the same four fields equals uses, in the same order.
            int result = sideText != null ? sideText.hashCode() : 0;
            result = 31 * result + (offset != null ? offset.hashCode() : 0);
            result = 31 * result + (staticContent != null ? staticContent.hashCode() : 0);
            result = 31 * result + (dynamicContent != null ? dynamicContent.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName()
                    + "{side='"
                    + sideText
                    + '\''
                    + ", offset="
                    + offset
                    + ", staticContent="
                    + staticContent
                    + ", dynamicContent="
                    + dynamicContent
                    + '}';
        }

        /**
         * Creates {@link ParkingSection} instances from {@link Parcel}'s
         */
        public static final Parcelable.Creator<ParkingSection> CREATOR = new Parcelable.Creator<ParkingSection>() {
            @Override
            public ParkingSection createFromParcel(final Parcel source) {
                // Delegates to the protected Parcel constructor so all reading happens in one
                // place.
                return new ParkingSection(source);
            }

            @Override
            public ParkingSection[] newArray(final int size) {
                return new ParkingSection[size];
            }
        };

        /**
         * {@linkplain Side} type
         */
        public enum Side {
            /**
             * Right
             */
            RIGHT("Right"),

            /**
             * Left
             */
            LEFT("Left"),

            /**
             * Center
             */
            CENTER("Center"),

            /**
             * Other
             */
            OTHER("");
            /**
             * The text that fromValue matches against the JSON side string.
             */
            private String value;

            Side(String value) {
                this.value = value;
            }

            public final String getValue() {
                return value;
            }

            @Override
            public final String toString() {
                // Prints the raw value, so OTHER prints as an empty string.
                return getValue();
            }

            /**
             * Scans the constants in declaration order with a case-insensitive match. OTHER's
             * value "" also matches an empty input. equalsIgnoreCase(null) is false, so a null
             * input matches nothing.
             */
            public static Side fromValue(final String value) {
                for (final Side v : Side.values()) {
                    if (v.getValue().equalsIgnoreCase(value)) {
                        return v;
                    }
                }
                // The fallback for any text that matches none of the named sides.
                return OTHER;
            }
        }

        /**
         * {@linkplain Zone} type
         */
        public enum Zone {
            /**
             * None
             */
            NONE("None"),

            /**
             * No parking zone
             */
            NO_PARKING("NoParking"),

            /**
             * Paid parking zone
             */
            PAID_PARKING("PaidParking"),

            /**
             * Carpool parking zone
             */
            CARPOOL_PARKING("CarpoolParking"),

            /**
             * Restricted parking zone
             */
            RESTRICTED_PARKING("RestrictedParking"),

            /**
             * Non paid parking zone
             */
            NONPAID_PARKING("NonPaidParking"),

            /**
             * Unrestricted parking zone
             */
            UNRESTRICTED_PARKING("UnrestrictedParking"),

            /**
             * Time limited parking zone
             */
            TIME_LIMITED_PARKING("TimeLimitedParking"),

            /**
             * No parking while street cleaning in progress
             */
            NO_PARKING_STREET_CLEANING("NoParkingStreetCleaning");
            /**
             * The text that fromValue matches against the JSON zone string.
             */
            private String value;

            Zone(String value) {
                this.value = value;
            }

            public final String getValue() {
                return value;
            }

            @Override
            public final String toString() {
                // Prints the matched text, for example "NoParking" for NO_PARKING.
                return getValue();
            }

            /**
             * Case-insensitive scan; "none" matches NONE directly. Unknown or null input falls
             * through to the NONE return below.
             */
            public static Zone fromValue(final String value) {
                for (final Zone v : Zone.values()) {
                    if (v.getValue().equalsIgnoreCase(value)) {
                        return v;
                    }
                }
                return NONE;
            }
        }
    }

    /**
     * {@linkplain ParkingSectionStaticContent} contains static data about individual parking sections
     */
    protected static final class ParkingSectionStaticContent implements Parcelable {
        /**
         * Taken from "parkingCapacity". It is 0 when the key is missing, which differs from the
         * MIN_VALUE that ParkingSection returns when there is no static content at all.
         */
        @SerializedName("parkingCapacity")
        private int capacity;
        /**
         * Price entries, exposed through ParkingSection.getPricingPayments as an unmodifiable
         * view.
         */
        @SerializedName("pricingPayments")
        private List<PricingPayment> pricingPayments;
        /**
         * Restriction entries, kept as parsed; they are parcelled and compared with the rest of
         * the section's static data.
         */
        @SerializedName("parkingRestrictions")
        private List<ParkingRestriction> parkingRestrictions;
        /**
         * Arrives as a one-element string array, gets unwrapped, and is later matched to a Zone by
         * ParkingSection.
         */
        @JsonAdapter(JsonArrayToSingleStringAdapter.class)
        @SerializedName("parkingZone")
        private String parkingZone;

        /**
         * @param source Parcel to deserialize
         */
        protected ParkingSectionStaticContent(final Parcel source) {
            // Reads an int, two typed lists, and a string, in exactly the order writeToParcel
            // writes them.
            capacity = source.readInt();
            pricingPayments = ParcelableUtils.readTypedListIntoArrayList(source, PricingPayment.CREATOR);
            parkingRestrictions = ParcelableUtils.readTypedListIntoArrayList(source, ParkingRestriction.CREATOR);
            parkingZone = ParcelableUtils.readString(source);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Write order: capacity, prices, restrictions, zone text.
            dest.writeInt(capacity);
            ParcelableUtils.writeTypedList(dest, pricingPayments);
            ParcelableUtils.writeTypedList(dest, parkingRestrictions);
            ParcelableUtils.writeString(dest, parkingZone);
        }

        /**
         * Creates {@link ParkingSectionStaticContent} instances from {@link Parcel}
         */
        public static final Parcelable.Creator<ParkingSectionStaticContent> CREATOR = new Parcelable.Creator<ParkingSectionStaticContent>() {
            @Override
            public ParkingSectionStaticContent createFromParcel(final Parcel source) {
                return new ParkingSectionStaticContent(source);
            }

            @Override
            public ParkingSectionStaticContent[] newArray(final int size) {
                return new ParkingSectionStaticContent[size];
            }
        };

        @Override
        public boolean equals(final Object o) {
            boolean isEqual = (this == o);
            if (!isEqual && (o != null && getClass() == o.getClass())) {
                final ParkingSectionStaticContent that = (ParkingSectionStaticContent) o;
                // Compares the primitive capacity directly and the other three fields null-safely.
                isEqual = capacity == that.capacity
                        && !(pricingPayments != null ? !pricingPayments.equals(that.pricingPayments) : that.pricingPayments != null)
                        && !(parkingRestrictions != null ? !parkingRestrictions.equals(that.parkingRestrictions) : that.parkingRestrictions != null)
                        && !(parkingZone != null ? !parkingZone.equals(that.parkingZone) : that.parkingZone != null);
            }
            return isEqual;
        }

        @Override
        public int hashCode() {
            // Starts from the capacity itself, then folds in the other fields with 31.
            int result = capacity;
            result = 31 * result + (pricingPayments != null ? pricingPayments.hashCode() : 0);
            result = 31 * result + (parkingRestrictions != null ? parkingRestrictions.hashCode() : 0);
            result = 31 * result + (parkingZone != null ? parkingZone.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName()
                    + "{capacity="
                    + capacity
                    + ", pricingPayments="
                    + pricingPayments
                    + ", parkingRestrictions="
                    + parkingRestrictions
                    + ", zone='"
                    + parkingZone
                    + '\''
                    + '}';
        }
    }

    /**
     * {@linkplain ParkingSectionDynamicContent} contains dynamic data about individual parking sections
     */
    protected static final class ParkingSectionDynamicContent implements Parcelable {
        /**
         * The JSON key "probability" is read through AvailabilityTypeAdapter instead of
         * reflection, because Availability's fields are transient.
         */
        @SerializedName("probability")
        @JsonAdapter(AvailabilityTypeAdapter.class)
        private Availability availability;

        /**
         * @param source Parcel to deserialize
         */
        protected ParkingSectionDynamicContent(final Parcel source) {
            // The parcel holds only the nested Availability.
            availability = (Availability) ParcelableUtils.readParcelable(source, Availability.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Writes the single nested Availability the constructor reads.
            ParcelableUtils.writeParcelable(dest, flags, availability);
        }

        /**
         * Creates {@link ParkingSectionDynamicContent} instances from {@link Parcel}
         */
        public static final Parcelable.Creator<ParkingSectionDynamicContent> CREATOR = new Parcelable.Creator<ParkingSectionDynamicContent>() {
            @Override
            public ParkingSectionDynamicContent createFromParcel(Parcel source) {
                return new ParkingSectionDynamicContent(source);
            }

            @Override
            public ParkingSectionDynamicContent[] newArray(int size) {
                return new ParkingSectionDynamicContent[size];
            }
        };

        @Override
        public boolean equals(final Object o) {
            boolean isEqual = (this == o);
            if (!isEqual && (o != null && getClass() == o.getClass())) {
                final ParkingSectionDynamicContent that = (ParkingSectionDynamicContent) o;
                // Null-safe comparison of the single field.
                isEqual = !(availability != null ? !availability.equals(that.availability) : that.availability != null);
            }
            return isEqual;
        }

        @Override
        public int hashCode() {
            return availability != null ? availability.hashCode() : 0;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{availability=" + availability + '}';
        }
    }

    /**
     * {@linkplain PricingPayment} type
     */
    public static final class PricingPayment implements Parcelable {
        /**
         * The raw unit text. getDurationUnit maps it to an enum and caches the result in
         * durationUnit.
         */
        @SerializedName("durationUnit")
        private String durationUnitText;
        /**
         * How long the amount covers, measured in durationUnit.
         */
        @SerializedName("duration")
        private int duration;
        @SerializedName("amount")
        private float amount;
        /**
         * A transient cache, so it is neither parsed, parcelled, compared nor hashed.
         */
        private transient DurationUnit durationUnit;
        /**
         * Currency text from "currencyType", returned unchanged by getCurrencyCode.
         */
        @SerializedName("currencyType")
        private String currencyCode;

        /**
         * @param source Parcel to deserialize
         */
        protected PricingPayment(final Parcel source) {
            // The parcel order (unit text, currency, duration, amount) differs from the field
            // declaration order. It must match writeToParcel, not the declarations.
            durationUnitText = ParcelableUtils.readString(source);
            currencyCode = ParcelableUtils.readString(source);
            duration = source.readInt();
            amount = source.readFloat();
        }

        /**
         * @return Duration unit, see {@link DurationUnit}
         */
        public DurationUnit getDurationUnit() {
            // fromValue never returns null, so the value is computed once. A null or empty unit
            // text gives OTHER, and "hour" gives HOUR.
            if (durationUnit == null) {
                durationUnit = DurationUnit.fromValue(durationUnitText);
            }
            return durationUnit;
        }

        /**
         * @return Duration for the associated amount.
         */
        public int getDuration() {
            return duration;
        }

        /**
         * @return Currency type for the {@link #getAmount()}.
         */
        public String getCurrencyCode() {
            return currencyCode;
        }

        /**
         * @return Total amount of payment required to park in this segment.
         */
        public float getAmount() {
            return amount;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // The same four-value sequence the Parcel constructor reads; reorder both or neither.
            ParcelableUtils.writeString(dest, durationUnitText);
            ParcelableUtils.writeString(dest, currencyCode);
            dest.writeInt(duration);
            dest.writeFloat(amount);
        }

        /**
         * Creates {@link PricingPayment} instances from {@link Parcel}
         */
        public static final Parcelable.Creator<PricingPayment> CREATOR = new Parcelable.Creator<PricingPayment>() {
            @Override
            public PricingPayment createFromParcel(final Parcel source) {
                return new PricingPayment(source);
            }

            @Override
            public PricingPayment[] newArray(final int size) {
                return new PricingPayment[size];
            }
        };

        @Override
        public boolean equals(final Object o) {
            boolean isEqual = (this == o);
            if (!isEqual && (o != null && getClass() == o.getClass())) {
                final PricingPayment that = (PricingPayment) o;
                // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which
                // matches the floatToIntBits hashing.
                isEqual = duration == that.duration
                        && Float.compare(that.amount, amount) == 0
                        && !(durationUnitText != null ? !durationUnitText.equals(that.durationUnitText) : that.durationUnitText != null)
                        && !(currencyCode != null ? !currencyCode.equals(that.currencyCode) : that.currencyCode != null);
            }
            return isEqual;
        }

        @Override
        public int hashCode() {
            // Hashes the unit text, duration, currency and amount bits, the same fields equals
            // compares.
            int result = durationUnitText != null ? durationUnitText.hashCode() : 0;
            result = 31 * result + duration;
            result = 31 * result + (currencyCode != null ? currencyCode.hashCode() : 0);
            // The int bits are widened to long before folding. For a non-negative amount such as
            // 1.5f the upper half is zero, so the fold adds the float's raw bits.
            long amountBits = Float.floatToIntBits(amount);
            result = 31 * result + (int) (amountBits ^ (amountBits >>> 32));
            return result;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName()
                    + "{unit='"
                    + durationUnitText
                    + '\''
                    + ", duration="
                    + duration
                    + ", currencyCode='"
                    + currencyCode
                    + '\''
                    + ", amount="
                    + amount
                    + '}';
        }
    }

    /**
     * {@linkplain ParkingRestriction} contains all the parking restriction and their values about corresponding {@link
     * ParkingBlock}
     */
    public static final class ParkingRestriction implements Parcelable {
        /**
         * Kept as raw text here, unlike PricingPayment, which also maps its unit to DurationUnit.
         */
        @SerializedName("durationUnit")
        private String durationUnit;
        @SerializedName("duration")
        private int duration;
        @SerializedName("type")
        private String type;

        /**
         * Reads the unit text, duration and type, in writeToParcel's order.
         */
        protected ParkingRestriction(final Parcel source) {
            durationUnit = ParcelableUtils.readString(source);
            duration = source.readInt();
            type = ParcelableUtils.readString(source);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Write order: unit text, duration, type.
            ParcelableUtils.writeString(dest, durationUnit);
            dest.writeInt(duration);
            ParcelableUtils.writeString(dest, type);
        }

        /**
         * Android's lookup point for rebuilding restrictions, used by the typed-list read in
         * ParkingSectionStaticContent.
         */
        public static final Parcelable.Creator<ParkingRestriction> CREATOR = new Parcelable.Creator<ParkingRestriction>() {
            @Override
            public ParkingRestriction createFromParcel(final Parcel source) {
                return new ParkingRestriction(source);
            }

            @Override
            public ParkingRestriction[] newArray(final int size) {
                return new ParkingRestriction[size];
            }
        };

        @Override
        public boolean equals(final Object o) {
            boolean isEqual = (this == o);
            if (!isEqual && (o != null && getClass() == o.getClass())) {
                final ParkingRestriction that = (ParkingRestriction) o;
                // The int is compared directly and both strings null-safely.
                isEqual = duration == that.duration
                        && !(durationUnit != null ? !durationUnit.equals(that.durationUnit) : that.durationUnit != null)
                        && !(type != null ? !type.equals(that.type) : that.type != null);
            }
            return isEqual;
        }

        @Override
        public int hashCode() {
            int result = durationUnit != null ? durationUnit.hashCode() : 0;
            // result * 31 is the same as 31 * result, so this folds in the duration the same way
            // as the other hash methods.
            result = result * 31 + duration;
            result = 31 * result + (type != null ? type.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName()
                    + " = {type='"
                    + type
                    + '\''
                    + ", duration="
                    + duration
                    + ", durationUnit='"
                    + durationUnit
                    + '\''
                    + '}';
        }
    }

    /**
     * {@linkplain DurationUnit} defines unit of duration type
     */
    public enum DurationUnit {
        /**
         * Minute
         */
        MINUTE("Minute"),

        /**
         * Hour
         */
        HOUR("Hour"),

        /**
         * Other
         */
        OTHER("");
        /**
         * The text that fromValue matches against the JSON unit string.
         */
        private String value;

        DurationUnit(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }

        @Override
        public final String toString() {
            return getValue();
        }

        /**
         * Case-insensitive scan, so "MINUTE" gives MINUTE. An empty string matches OTHER's ""
         * value, and null matches nothing and reaches the OTHER return.
         */
        public static DurationUnit fromValue(final String value) {
            for (final DurationUnit v : DurationUnit.values()) {
                if (v.getValue().equalsIgnoreCase(value)) {
                    return v;
                }
            }
            return OTHER;
        }
    }

    /**
     * {@linkplain Availability} class describes the information about Parking block probability
     */
    public static final class Availability implements Parcelable {
        /**
         * Transient, so Gson's reflective binding never touches these fields. JSON goes through
         * AvailabilityTypeAdapter, which calls the constructor instead.
         */
        final transient int bucket;
        final transient int value;

        /**
         * Used by the JSON adapter, which passes -1 for any key missing from the input object.
         */
        protected Availability(final int bucket, final int value) {
            this.bucket = bucket;
            this.value = value;
        }

        /**
         * Reads bucket first and value second, matching writeToParcel.
         */
        protected Availability(final Parcel source) {
            bucket = source.readInt();
            value = source.readInt();
        }

        /**
         * Only bucket has a public getter. The adapter reads value directly, since it is nested in
         * the same outer class.
         */
        public final int getBucket() {
            return bucket;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(final Parcel dest, final int flags) {
            // Write order: bucket, then value.
            dest.writeInt(bucket);
            dest.writeInt(value);
        }

        @Override
        public final boolean equals(final Object o) {
            boolean isEqual = (this == o);
            if (!isEqual && (o != null && getClass() == o.getClass())) {
                final Availability that = (Availability) o;
                // Two availabilities are equal only when both ints match.
                isEqual = bucket == that.bucket && value == that.value;
            }
            return isEqual;
        }

        @Override
        public final int hashCode() {
            // For bucket 2 and value 70 the hash is 31 * 2 + 70 = 132.
            int result = bucket;
            result = 31 * result + value;
            return result;
        }

        @Override
        public final String toString() {
            return getClass().getSimpleName() + "{bucket=" + bucket + ", value=" + value + '}';
        }

        /**
         * Creates {@link Availability} instances from {@link Parcel}
         */
        public static final Parcelable.Creator<Availability> CREATOR = new Parcelable.Creator<Availability>() {
            @Override
            public Availability createFromParcel(final Parcel source) {
                return new Availability(source);
            }

            @Override
            public Availability[] newArray(final int size) {
                return new Availability[size];
            }
        };
    }

    static final class AvailabilityTypeAdapter extends TypeAdapter<ParkingBlock.Availability> {
        /**
         * Both read and write use these key constants, so the two directions cannot drift apart.
         */
        private static final String NAME_BUCKET = "bucket";
        private static final String NAME_VALUE = "value";

        protected AvailabilityTypeAdapter() {
        }

        @Override
        public final void write(final JsonWriter out, final ParkingBlock.Availability value)
            throws IOException {
            // A null availability is written as JSON null, which read turns back into null.
            if (value == null) {
                out.nullValue();
            } else {
                // Writes the same shape read expects: an array holding one object, for example
                // [{"bucket":2,"value":70}].
                out.beginArray();
                out.beginObject();
                out.name(NAME_BUCKET)
                    .value(value.bucket);
                out.name(NAME_VALUE)
                    .value(value.value);
                out.endObject();
                out.endArray();
            }
        }

        @Override
        public final ParkingBlock.Availability read(final JsonReader in) throws IOException {
            ParkingBlock.Availability availability = null;
            // The null token must be consumed so the reader moves past it; the result stays null.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
            } else {
                // Expects an array that wraps an object, and consumes only that first object
                // before closing the array.
                in.beginArray();
                in.beginObject();

                // -1 marks a key that was absent, because the loop below only overwrites values it
                // finds.
                int bucket = -1;
                int value = -1;
                // Members are handled in whatever order they appear, so {"value":70,"bucket":2}
                // parses the same as the reverse.
                while (in.hasNext()) {
                    switch (in.nextName()) {
                        case NAME_BUCKET:
                            bucket = in.nextInt();
                            break;
                        case NAME_VALUE:
                            value = in.nextInt();
                            break;
                        default:
                            // Unknown keys are skipped so extra members do not break parsing.
                            in.skipValue();
                            break;
                    }
                }
                // Closes the object and then the array, the reverse of the order they were opened.
                in.endObject();
                in.endArray();

                // For [{"bucket":2}] this builds Availability(2, -1).
                availability = new ParkingBlock.Availability(bucket, value);
            }
            return availability;
        }
    }

    static final class JsonArrayToSingleStringAdapter extends TypeAdapter<String> {
        protected JsonArrayToSingleStringAdapter() {
        }

        @Override
        public void write(final JsonWriter out, final String segment) throws IOException {
            // Both null and "" are written as JSON null, so an empty string reads back as null
            // rather than "".
            if (TextUtils.isEmpty(segment)) {
                out.nullValue();
            } else {
                // Writes the string inside an array; for example, "Main St" becomes ["Main St"].
                out.beginArray();
                out.value(segment);
                out.endArray();
            }
        }

        @Override
        public String read(final JsonReader in) throws IOException {
            String text = null;
            // The null token is consumed so the reader advances; the field stays null.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
            } else {
                // Takes the first element as a string, so ["Main St"] gives "Main St". endArray
                // then expects the array to close, so the input must hold exactly one string.
                in.beginArray();
                text = in.nextString();
                in.endArray();
            }
            return text;
        }
    }
}
