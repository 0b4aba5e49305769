/*
 * Models one traffic incident. Gson fills it from JSON through the field annotations, and it is
 * passed between Android components as a Parcelable. Nested classes hold the community report with
 * its contributor, the delay impact, the parameterized text, and the short and long description
 * lists. Each nested class writes its own fields to a Parcel and reads them back in the same
 * order. The type, severity and start and end dates are worked out from the raw codes and strings
 * on first request and then cached in fields. The getters override Incident's accessors: nested
 * objects are returned as held, and point lists as read-only views.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.model.json.GeometryJsonAdapter;
import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Enhanced incident model.
 */
public class EnhancedIncident extends Incident {
    /**
     * Android calls this to rebuild an incident from a Parcel. It hands the Parcel to the Parcel
     * constructor, which must read the values in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<EnhancedIncident> CREATOR = new Parcelable.Creator<EnhancedIncident>() {
        @Override
        public EnhancedIncident createFromParcel(Parcel source) {
            return new EnhancedIncident(source);
        }

        @Override
        public EnhancedIncident[] newArray(int size) {
            return new EnhancedIncident[size];
        }
    };

    /**
     * Starts at -1, so an incident whose JSON has no "id", or one built with the no-arg
     * constructor, reports -1.
     */
    @SerializedName("id")
    private long id = -1;
    /**
     * Raw numeric type as received. getType turns it into an IncidentType on first call.
     */
    @SerializedName("type")
    private int typeCode;
    /**
     * Gson skips this transient field. getType fills it as a cache, and it is also written to the
     * parcel as a Serializable.
     */
    private transient IncidentType type;
    /**
     * Has no JSON name and is changed only through setDistanceKM. Double.MIN_VALUE is the smallest
     * positive double, not a negative value. The field is not written to the parcel, so an
     * unparceled copy starts again from this value.
     */
    private double distanceKM = Double.MIN_VALUE;
    @SerializedName("impacting")
    private boolean impacting;
    /**
     * The geometry is read through GeometryJsonAdapter instead of Gson's default field mapping.
     * fallbackLocation returns it.
     */
    @SerializedName("geometry")
    @JsonAdapter(GeometryJsonAdapter.class)
    private GeoPoint geometry;
    @SerializedName("version")
    private int version;
    /**
     * Kept as the raw string. getStartTime parses it into startDate on demand.
     */
    @SerializedName("startTime")
    private String startTime;
    /**
     * Cache for getStartTime. It is not parceled, so after unparceling it is parsed again from
     * startTime.
     */
    private Date startDate;
    @SerializedName("endTime")
    private String endTime;
    /**
     * Cache for getEndTime. Like startDate, it is rebuilt from the string after unparceling.
     */
    private Date endDate;
    @SerializedName("descriptions")
    private FullDescription descriptions;
    @SerializedName("parameterizedDescription")
    private ParameterizedDescription parameterizedDescription;
    @SerializedName("eventCode")
    private int eventCode;
    /**
     * Raw severity code. getSeverity maps it and caches the result in the transient field below.
     */
    @SerializedName("severity")
    private int severityCode;
    private transient IncidentSeverity severity;
    @SerializedName("delayImpact")
    private DelayImpact delayImpact;
    @SerializedName("source")
    private String source;
    @SerializedName("community")
    private Community community;
    @SerializedName("head")
    private GeoPoint head;
    /**
     * Held as deserialized. getTails only exposes a read-only view of it.
     */
    @SerializedName("tails")
    private List<GeoPoint> tails;
    @SerializedName("lastDetourPoints")
    private List<GeoPoint> lastDetourPoints;

    /**
     * Gets the distance to the search location.
     */
    @Override
    public final double getDistanceKM() {
        return distanceKM;
    }

    /**
     * Sets the distance to the search location.
     */
    @Override
    public final void setDistanceKM(double value) {
        this.distanceKM = value;
    }

    /**
     * Gets the unique identifier of the incident.
     */
    @Override
    public final long getId() {
        return this.id;
    }

    /**
     * Gets the incident version.
     */
    @Override
    public final int getVersion() {
        return version;
    }

    /**
     * Gets type of the incident.
     */
    @Override
    public final IncidentType getType() {
        // Returns the cached value once it is resolved. No code in this class changes typeCode, so
        // the cache cannot go out of step with it here.
        if (type != null) return type;
        type = IncidentType.valueOf(typeCode);
        return type;
    }

    /**
     * Gets an JalterenCode value.
     */
    @Override
    public final Integer getEventCode() {
        // The int is autoboxed, so the result is never null. It is 0 when the JSON had no
        // eventCode.
        return eventCode;
    }

    /**
     * Gets severity of the incident.
     */
    @Override
    public final IncidentSeverity getSeverity() {
        // Resolved and cached the same way as getType. A severity read back from a parcel skips
        // valueOf.
        if (severity != null) return severity;
        severity = IncidentSeverity.valueOf(severityCode);
        return severity;
    }

    @Override
    protected final GeoPoint fallbackLocation() {
        // Never returns null. A missing geometry gives the shared GeoPoint.NAN, whose NaN
        // coordinates fail GeoPoint.isValid.
        return geometry != null ? geometry : GeoPoint.NAN;
    }

    /**
     * Indicates whether incident impacts the driving system.
     */
    @Override
    public final boolean isImpacting() {
        return impacting;
    }

    /**
     * Gets a start date of the incident.
     */
    @Override
    public Date getStartTime() {
        // Parses only while the cache is empty. A ParseException is swallowed and leaves startDate
        // null, so each later call tries the parse again and returns null while it keeps failing.
        if (startDate == null) {
            try {
                startDate = JalterenDateUtils.getDateFromString(startTime);
            } catch (ParseException e) {
            }
        }

        return startDate;
    }

    /**
     * Gets a end date of the incident, or null if not known.
     */
    @Override
    public Date getEndTime() {
        // Same lazy parse as getStartTime. A failed parse gives null, and the next call parses
        // again.
        if (endDate == null) {
            try {
                endDate = JalterenDateUtils.getDateFromString(endTime);
            } catch (ParseException ex) {
            }
        }

        return endDate;
    }

    /**
     * Gets a short description of the incident.
     */
    @Override
    public final String getShortDescription() {
        // Null when there is no descriptions object. Otherwise FullDescription gives the first
        // short entry's text, or null.
        return descriptions != null ? descriptions.getShortDescription() : null;
    }

    /**
     * Gets a full description of the incident.
     */
    @Override
    public final String getFullDescription() {
        // Null when there is no descriptions object. Otherwise it is the first long entry's text.
        return descriptions != null ? descriptions.getLongDescription() : null;
    }

    @Override
    public final Incident.ParameterizedDescription getParameterizedDescription() {
        return parameterizedDescription;
    }

    /**
     * Gets a delay impact of the incident.
     */
    @Override
    public final Incident.DelayImpact getDelayImpact() {
        return delayImpact;
    }

    /**
     * Gets start point from which all tails of incident start expanding.
     */
    @Override
    public final GeoPoint getHead() {
        return head;
    }

    /**
     * Gets all tails of the incident.
     */
    @Override
    public final List<GeoPoint> getTails() {
        // Collections.unmodifiableList gives a read-only view over the held list, not a copy.
        // Callers cannot change it. A null list is returned as null.
        return tails == null ? null : Collections.unmodifiableList(tails);
    }

    /**
     * Gets all points of last detour.
     */
    @Override
    public final List<GeoPoint> getLastDetourPoints() {
        // Same read-only view as getTails. A null list stays null.
        return lastDetourPoints == null ? null : Collections.unmodifiableList(lastDetourPoints);
    }

    /**
     * Gets information about the source of incident.
     */
    @Override
    public final String getSource() {
        return source;
    }

    /**
     * Gets information about community voting and the contributor who reported an incident.
     */
    @Override
    public final Incident.Community getCommunity() {
        return community;
    }

    /**
     * Community voting data: an accuracy string and the contributor who reported the incident. It
     * can be copied from any Incident.Community and sent through a Parcel.
     */
    public static final class Community extends Incident.Community implements Parcelable, Cloneable {
        public static final Parcelable.Creator<Community> CREATOR = new Parcelable.Creator<Community>() {
            @Override
            public Community createFromParcel(Parcel source) {
                return new Community(source);
            }

            @Override
            public Community[] newArray(int size) {
                return new Community[size];
            }
        };
        @SerializedName("contributor")
        private Contributor contributor;
        @SerializedName("accuracy")
        private String accuracy;

        @Override
        public final String getAccuracy() {
            return this.accuracy;
        }

        @Override
        public final Contributor getContributor() {
            return this.contributor;
        }

        @Override
        protected final Incident.Community copy() {
            // Builds a new Community through the copy constructor, which also makes a new
            // Contributor. The copy holds no reference to this object's contributor.
            return new Community(this);
        }

        protected Community(Incident.Community source) {
            // A missing contributor stays null; otherwise the Contributor copy constructor calls
            // getName on it directly.
            this(
                    source.getAccuracy(),
                    source.getContributor() != null ? new Contributor(source.getContributor()) : null
            );
        }

        /**
         * Shared by the copy constructor. It only assigns the two fields.
         */
        private Community(String accuracy, Contributor contributor) {
            this.accuracy = accuracy;
            this.contributor = contributor;
        }

        /**
         * Leaves both fields null. Gson can use it before it fills the fields from JSON.
         */
        protected Community() {
        }

        protected Community(Parcel source) {
            // Reads accuracy and then contributor, the order writeToParcel uses. Swapping either
            // side alone would misread the parcel.
            this.accuracy = ParcelableUtils.readString(source);
            this.contributor = (Contributor) ParcelableUtils.readParcelable(source, Contributor.class.getClassLoader());
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            ParcelableUtils.writeString(dest, this.accuracy);
            ParcelableUtils.writeParcelable(dest, flags, this.contributor);
        }

        @Override
        protected final Object clone() {
            // Goes through copy instead of Object.clone, so the nested Contributor is duplicated,
            // not shared.
            return this.copy();
        }
    }

    /**
     * Reporter details: display name, trust level, and whether this contributor reported the
     * incident.
     */
    public static final class Contributor extends Incident.Contributor implements Parcelable, Cloneable {
        public static final Parcelable.Creator<Contributor> CREATOR = new Parcelable.Creator<Contributor>() {
            @Override
            public final Contributor createFromParcel(Parcel source) {
                return new Contributor(source);
            }

            @Override
            public final Contributor[] newArray(int size) {
                return new Contributor[size];
            }
        };
        @SerializedName("displayName")
        private String name;
        @SerializedName("trustLevel")
        private String trustLevel;
        @SerializedName("isreporter")
        private boolean reporter;

        @Override
        public final String getName() {
            return this.name;
        }

        @Override
        public final String getTrustLevel() {
            return this.trustLevel;
        }

        @Override
        public final boolean isReporter() {
            return this.reporter;
        }

        @Override
        protected final Incident.Contributor copy() {
            // Returns a new Contributor built from this one's getter values.
            return new Contributor(this);
        }

        protected Contributor(Incident.Contributor source) {
            // Copies through the getters, so any Incident.Contributor implementation can be turned
            // into this class.
            this(source.getName(), source.getTrustLevel(), source.isReporter());
        }

        private Contributor(String name, String trustLevel, boolean reporter) {
            this.name = name;
            this.trustLevel = trustLevel;
            this.reporter = reporter;
        }

        protected Contributor(Parcel source) {
            // Reads name, trustLevel, then reporter, matching the write order in writeToParcel.
            this.name = ParcelableUtils.readString(source);
            this.trustLevel = ParcelableUtils.readString(source);
            this.reporter = ParcelableUtils.readBoolean(source);
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            ParcelableUtils.writeString(dest, this.name);
            ParcelableUtils.writeString(dest, this.trustLevel);
            ParcelableUtils.writeBoolean(dest, this.reporter);
        }

        @Override
        protected final Object clone() {
            // Delegates to copy, giving an independent Contributor with the same three values.
            return this.copy();
        }
    }

    /**
     * Extra travel minutes compared with typical and free-flow conditions, the affected distance,
     * and an abnormal flag.
     */
    public static final class DelayImpact extends Incident.DelayImpact {
        public static final Creator<DelayImpact> CREATOR = new Creator<DelayImpact>() {
            @Override
            public final DelayImpact createFromParcel(Parcel source) {
                return new DelayImpact(source);
            }

            @Override
            public final DelayImpact[] newArray(int size) {
                return new DelayImpact[size];
            }
        };
        @SerializedName("fromTypicalMinutes")
        private double typicalMinutes;
        @SerializedName("fromFreeFlowMinutes")
        private double freeFlowMinutes;
        @SerializedName("distance")
        private double distance;
        @SerializedName("abnormal")
        private boolean abnormal;

        @Override
        public final double getTypicalMinutes() {
            return typicalMinutes;
        }

        @Override
        public final double getFreeFlowMinutes() {
            return freeFlowMinutes;
        }

        @Override
        public final double getDistance() {
            return distance;
        }

        @Override
        public final boolean isAbnormal() {
            return abnormal;
        }

        protected DelayImpact(Incident.DelayImpact source) {
            // Copies the four values through the source's getters, so any Incident.DelayImpact can
            // be turned into this class.
            this.typicalMinutes = source.getTypicalMinutes();
            this.freeFlowMinutes = source.getFreeFlowMinutes();
            this.distance = source.getDistance();
            this.abnormal = source.isAbnormal();
        }

        public DelayImpact() {

        }

        protected DelayImpact(Parcel source) {
            this.typicalMinutes = source.readDouble();
            this.freeFlowMinutes = source.readDouble();
            this.distance = source.readDouble();
            // The boolean travels as an int. Only 1 reads back as true; any other value gives
            // false.
            this.abnormal = source.readInt() == 1;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            // The write order is three doubles and then the flag as 1 or 0. It must stay in step
            // with the Parcel constructor.
            dest.writeDouble(this.typicalMinutes);
            dest.writeDouble(this.freeFlowMinutes);
            dest.writeDouble(this.distance);
            dest.writeInt(this.abnormal ? 1 : 0);
        }
    }

    /**
     * Structured text parts of the incident: event code and text, road, direction, from and to
     * locations, two crossroads with their TMC codes, and two positions.
     */
    public static final class ParameterizedDescription extends Incident.ParameterizedDescription {

        public static final Parcelable.Creator<ParameterizedDescription> CREATOR =
                new Parcelable.Creator<ParameterizedDescription>() {
                    @Override
                    public ParameterizedDescription createFromParcel(Parcel source) {
                        return new ParameterizedDescription(source);
                    }

                    @Override
                    public ParameterizedDescription[] newArray(int size) {
                        return new ParameterizedDescription[size];
                    }
                };

        /**
         * Gets an JalterenCode value.
         */
        @SerializedName("eventCode")
        private int eventCode;
        /**
         * Gets event code in verbal form.
         */
        @SerializedName("eventText")
        private String eventText;
        /**
         * Gets the road name of where the incident took place.
         */
        @SerializedName("roadName")
        private String roadName;
        /**
         * Gets a direction in which the incident took place.
         */
        @SerializedName("direction")
        private String direction;
        /**
         * Gets the location from which the incident took place.
         */
        @SerializedName("fromLocation")
        private String fromLocation;
        /**
         * Gets the location to which the incident impacts.
         */
        @SerializedName("toLocation")
        private String toLocation;
        /**
         * Gets the name of the crossroad near the start of the incident.
         */
        @SerializedName("crossroad1")
        private String crossroad1Name;
        /**
         * Gets the TMC code of the crossroad near the start of the incident.
         */
        @SerializedName("crossRoad1TmcCode")
        private String crossroad1TmcCode;
        /**
         * Gets the name of the crossroad near the end of the incident.
         */
        @SerializedName("crossroad2")
        private String crossroad2Name;
        /**
         * Gets the TMC code of the crossroad near the end of the incident.
         */
        @SerializedName("crossRoad2TmcCode")
        private String crossroad2TmcCode;
        /**
         * Gets the name of the road section on which the incident took place.
         */
        @SerializedName("position1")
        private String position1;
        /**
         * Gets the name of second road section related to the incident
         * (when the event occurred between two road sections).
         */
        @SerializedName("position2")
        private String position2;

        @Override
        public final int getEventCode() {
            return eventCode;
        }

        @Override
        public final String getEventText() {
            return eventText;
        }

        @Override
        public final String getRoadName() {
            return roadName;
        }

        @Override
        public final String getDirection() {
            return direction;
        }

        @Override
        public final String getFromLocation() {
            return fromLocation;
        }

        @Override
        public final String getToLocation() {
            return toLocation;
        }

        @Override
        public final String getPosition1() {
            return position1;
        }

        @Override
        public final String getPosition2() {
            return position2;
        }

        @Override
        public final String getCrossroad1Name() {
            return crossroad1Name;
        }

        @Override
        public final String getCrossroad1TmcCode() {
            return crossroad1TmcCode;
        }

        @Override
        public final String getCrossroad2Name() {
            return crossroad2Name;
        }

        @Override
        public final String getCrossroad2TmcCode() {
            return crossroad2TmcCode;
        }

        protected ParameterizedDescription(Incident.ParameterizedDescription src) {
            // Copies all twelve values through the source's getters.
            this.eventCode = src.getEventCode();
            this.eventText = src.getEventText();
            this.roadName = src.getRoadName();
            this.direction = src.getDirection();
            this.fromLocation = src.getFromLocation();
            this.toLocation = src.getToLocation();
            this.crossroad1Name = src.getCrossroad1Name();
            this.crossroad1TmcCode = src.getCrossroad1TmcCode();
            this.crossroad2Name = src.getCrossroad2Name();
            this.crossroad2TmcCode = src.getCrossroad2TmcCode();
            this.position1 = src.getPosition1();
            this.position2 = src.getPosition2();
        }

        public ParameterizedDescription() {

        }

        protected ParameterizedDescription(Parcel source) {
            // Twelve reads in the same order as writeToParcel. A new field must go in the same
            // position on both sides.
            this.eventCode = source.readInt();
            this.eventText = source.readString();
            this.roadName = source.readString();
            this.direction = source.readString();
            this.fromLocation = source.readString();
            this.toLocation = source.readString();
            this.crossroad1Name = source.readString();
            this.crossroad1TmcCode = source.readString();
            this.crossroad2Name = source.readString();
            this.crossroad2TmcCode = source.readString();
            this.position1 = source.readString();
            this.position2 = source.readString();
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            // Parcel.writeString accepts null, so a missing string comes back as null after the
            // round trip.
            dest.writeInt(this.eventCode);
            dest.writeString(this.eventText);
            dest.writeString(this.roadName);
            dest.writeString(this.direction);
            dest.writeString(this.fromLocation);
            dest.writeString(this.toLocation);
            dest.writeString(this.crossroad1Name);
            dest.writeString(this.crossroad1TmcCode);
            dest.writeString(this.crossroad2Name);
            dest.writeString(this.crossroad2TmcCode);
            dest.writeString(this.position1);
            dest.writeString(this.position2);
        }
    }

    /**
     * Public no-arg constructor. The field initializers still run, so id starts at -1 and
     * distanceKM at Double.MIN_VALUE.
     */
    public EnhancedIncident() {

    }

    /**
     * Reads every value in the exact order writeToParcel writes it. A change on one side must be
     * made on the other. distanceKM, startDate and endDate are not in the parcel and start from
     * their initial values.
     */
    public EnhancedIncident(Parcel source) {
        this.id = source.readLong();
        this.version = source.readInt();
        this.typeCode = source.readInt();
        // The cached type is null if getType was never called before the write. In that case
        // getType resolves it again from typeCode.
        this.type = (IncidentType) source.readSerializable();
        this.severityCode = source.readInt();
        this.severity = (IncidentSeverity) source.readSerializable();
        this.geometry = (GeoPoint) ParcelableUtils.readParcelable(source, GeoPoint.class.getClassLoader());
        this.eventCode = source.readInt();
        this.impacting = ParcelableUtils.readBoolean(source);
        this.startTime = ParcelableUtils.readString(source);
        this.endTime = ParcelableUtils.readString(source);
        this.source = ParcelableUtils.readString(source);
        this.descriptions = (FullDescription) ParcelableUtils.readParcelable(source, FullDescription.class.getClassLoader());
        this.delayImpact = (DelayImpact) ParcelableUtils.readParcelable(source, DelayImpact.class.getClassLoader());
        this.community = (Community) ParcelableUtils.readParcelable(source, Community.class.getClassLoader());
        this.head = (GeoPoint) ParcelableUtils.readParcelable(source, GeoPoint.class.getClassLoader());
        // Both point lists are rebuilt with GeoPoint.CREATOR, in the same order they were written.
        this.tails = ParcelableUtils.readTypedListIntoArrayList(source, GeoPoint.CREATOR);
        this.lastDetourPoints = ParcelableUtils.readTypedListIntoArrayList(source, GeoPoint.CREATOR);
        this.parameterizedDescription = (ParameterizedDescription) ParcelableUtils.readParcelable(source, ParameterizedDescription.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here is mirrored, in the same place, by a read in the Parcel constructor.
        dest.writeLong(this.id);
        dest.writeInt(this.version);
        dest.writeInt(this.typeCode);
        dest.writeSerializable(this.type);
        dest.writeInt(this.severityCode);
        dest.writeSerializable(this.severity);
        ParcelableUtils.writeParcelable(dest, flags, this.geometry);
        dest.writeInt(this.eventCode);
        ParcelableUtils.writeBoolean(dest, this.impacting);
        ParcelableUtils.writeString(dest, this.startTime);
        ParcelableUtils.writeString(dest, this.endTime);
        ParcelableUtils.writeString(dest, this.source);
        ParcelableUtils.writeParcelable(dest, flags, this.descriptions);
        ParcelableUtils.writeParcelable(dest, flags, this.delayImpact);
        ParcelableUtils.writeParcelable(dest, flags, this.community);
        ParcelableUtils.writeParcelable(dest, flags, this.head);
        ParcelableUtils.writeTypedList(dest, this.tails);
        ParcelableUtils.writeTypedList(dest, this.lastDetourPoints);
        ParcelableUtils.writeParcelable(dest, flags, this.parameterizedDescription);
    }

    /**
     * Holds the long and short description lists from JSON. Each getter returns only the text of
     * the first entry in its list.
     */
    public static class FullDescription implements Parcelable {
        public static final Creator<FullDescription> CREATOR = new Creator<FullDescription>() {
            @Override
            public final FullDescription createFromParcel(Parcel source) {
                return new FullDescription(source);
            }

            @Override
            public final FullDescription[] newArray(int size) {
                return new FullDescription[size];
            }
        };
        @SerializedName("long")
        private List<Description> longDescriptions;
        @SerializedName("short")
        private List<Description> shortDescriptions;

        @Override
        public int describeContents() {
            return 0;
        }

        FullDescription(Parcel source) {
            // Each list is created before readList fills it, so both lists are non-null after
            // unparceling, though they may be empty.
            this.longDescriptions = new ArrayList<>();
            source.readList(longDescriptions, Description.class.getClassLoader());
            this.shortDescriptions = new ArrayList<>();
            source.readList(shortDescriptions, Description.class.getClassLoader());
        }

        public FullDescription() {

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(this.longDescriptions);
            dest.writeList(this.shortDescriptions);
        }

        public String getLongDescription() {
            // Uses only the first entry. For example, the list [{"value":"Road
            // closed"},{"value":"Detour"}] gives "Road closed". A null list, an empty list or a
            // null first element gives null.
            if (longDescriptions != null && longDescriptions.size() > 0) {
                Description description = longDescriptions.get(0);
                return description != null ? description.getDescription() : null;
            }

            return null;
        }

        public String getShortDescription() {
            // Same first-entry rule, applied to the short list.
            if (shortDescriptions != null && shortDescriptions.size() > 0) {
                Description description = shortDescriptions.get(0);
                return description != null ? description.getDescription() : null;
            }

            return null;
        }

    }

    /**
     * One description entry: the text, a local flag, and a language string. All three are kept
     * through the parcel.
     */
    public static class Description implements Parcelable {

        public static final Creator<Description> CREATOR = new Creator<Description>() {

            @Override
            public Description createFromParcel(Parcel source) {
                return new Description(source);
            }

            @Override
            public Description[] newArray(int size) {
                return new Description[size];
            }
        };
        @SerializedName("value")
        private String value;
        @SerializedName("isLocal")
        private boolean local;
        /**
         * Written to and read from the parcel. No getter in this class returns it.
         */
        @SerializedName("lang")
        private String lang;

        @Override
        public int describeContents() {
            return 0;
        }

        Description(Parcel source) {
            this.value = source.readString();
            // The local flag travels as the int 1 or 0. Only 1 reads back as true.
            this.local = source.readInt() == 1;
            this.lang = source.readString();
        }

        public Description() {

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.value);
            dest.writeInt(local ? 1 : 0);
            dest.writeString(this.lang);
        }

        public String getDescription() {
            return value;
        }

    }
}
