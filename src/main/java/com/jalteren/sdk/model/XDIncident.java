/*
 * Holds one incident as read by Gson from JSON and serves it through the Incident getters,
 * converting raw fields when they are first asked for: numeric type and severity codes become
 * enums, schedule strings become Dates, coordinate lists become GeoPoints, and tagged description
 * entries become the short and full texts. The nested classes mirror the JSON objects:
 * coordinates, geometry wrappers, location, messages with their alert and code entries, and a
 * schedule with its recurrence and description. Each nested class can be written to and rebuilt
 * from an Android Parcel. Derived values are cached in transient fields, which Gson skips, and are
 * rebuilt from the serialized fields on demand. The Incident-copy constructor rebuilds nested
 * objects through copy constructors and deepCopy, and for a non-XD source it builds geometry,
 * descriptions and an empty schedule itself. Every Parcel read must follow the exact field order
 * of the matching write.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The {@code XDIncident} class holds information about an incident in XD format, including its descriptions,
 * geometry, schedule and messages.
 */
public class XDIncident extends Incident implements Parcelable
{
    /**
     * For Gson deserialization
     */
    private XDIncident() {}

    /**
     * Rebuilds an incident from a Parcel filled by writeToParcel. Fields are read in exactly the
     * order they were written, so adding, removing or reordering a field on one side without the
     * other shifts every later read onto the wrong data. The cached description texts and the
     * event code list are not in the parcel; their getters fill them again on first use.
     */
    public XDIncident(Parcel in)
    {
        incidentId = in.readLong();
        version = in.readInt();
        typeCode = in.readInt();
        // The resolved enum is carried next to its raw code, so an enum that was already resolved
        // survives the round trip. If it was never resolved, the read gives null and getType
        // derives it from typeCode again.
        type = (IncidentType) in.readSerializable();
        severityCode = in.readInt();
        severity = (IncidentSeverity) in.readSerializable();
        geometry = in.readParcelable(XDCoordinate.class.getClassLoader());
        impacting = in.readString();
        status = in.readString();
        parameterizedDescription = in.readParcelable(EnhancedIncident.ParameterizedDescription.class.getClassLoader());
        head = in.readParcelable(XDGeometry.class.getClassLoader());
        // readTypedList fills a list the caller supplies, so each list is created first and then
        // filled through the element type's CREATOR.
        tails = new ArrayList<XDGeometry>();
        in.readTypedList(tails, XDGeometry.CREATOR);
        lastDetourPoints = new ArrayList<XDGeometry>();
        in.readTypedList(lastDetourPoints, XDGeometry.CREATOR);
        delayImpact = in.readParcelable(EnhancedIncident.DelayImpact.class.getClassLoader());
        descriptions = new ArrayList<XDDescription>();
        in.readTypedList(descriptions, XDDescription.CREATOR);
        location = in.readParcelable(XDLocation.class.getClassLoader());
        schedule = in.readParcelable(XDSchedule.class.getClassLoader());
        // Dates travel as epoch milliseconds, and writeToParcel writes -1 for a null Date, so -1
        // is turned back into null here.
        long t = in.readLong();
        startTime = (t == -1 ? null : new Date(t));
        t = in.readLong();
        endTime = (t == -1 ? null : new Date(t));
        distanceKm = in.readDouble();
        messages = in.readParcelable(XDMessages.class.getClassLoader());
        source = in.readString();
        community = in.readParcelable(EnhancedIncident.Community.class.getClassLoader());
    }

    /**
     * Builds an XDIncident from any Incident through its public getters, so the result has its own
     * nested objects rather than the source's. Status, geometry, messages, descriptions and
     * schedule can only be copied directly when the source is itself an XDIncident; for any other
     * source they are built from the generic getters.
     */
    public XDIncident(Incident incident)
    {
        this.incidentId = incident.getId();
        this.version = incident.getVersion();
        this.type = incident.getType();
        this.severity = incident.getSeverity();
        // The boolean flag is stored as the string form that isImpacting parses back: true becomes
        // "Y" and false becomes "N".
        this.impacting = incident.isImpacting() ? "Y" : "N";
        // For an XD source these getters may parse its schedule strings first, so the copy gets
        // Dates that are already resolved, and its own empty or copied schedule is not consulted
        // for them.
        this.startTime = incident.getStartTime();
        this.endTime = incident.getEndTime();
        this.distanceKm = incident.getDistanceKM();
        this.source = incident.getSource();
        // Community is copied only when the source has one; otherwise the field stays null, which
        // equals and hashCode treat as a value of its own.
        if (incident.getCommunity() != null)
        {
            this.community = new EnhancedIncident.Community(incident.getCommunity());
        }
        this.descriptions = new ArrayList<XDDescription>();
        if (incident instanceof XDIncident)
        {
            XDIncident otherIncident = (XDIncident) incident;
            this.status = otherIncident.status;
            // geometry and messages go through deepCopy so the copy owns its coordinate and
            // message lists; a null source field stays null.
            this.geometry = otherIncident.geometry != null ? otherIncident.geometry.deepCopy() : null;
            this.messages = otherIncident.messages != null ? otherIncident.messages.deepCopy() : null;
            // Each description is rebuilt through the XDDescription copy constructor. The strings
            // are shared, which needs no copy because Strings cannot change.
            for (XDDescription d : otherIncident.descriptions)
            {
                this.descriptions.add(new XDDescription(d));
            }
            // The schedule copy constructor also copies the recurrence and schedule-description
            // objects.
            this.schedule = new XDSchedule(otherIncident.schedule);
        }
        else
        {
            // A generic Incident has no geometry object, so a point is built from its latitude and
            // longitude, stored in that order.
            this.geometry = new XDCoordinate(incident.getLatitude(), incident.getLongitude());
            // The type tags "short" and "long" are exactly what getShortDescription and
            // getFullDescription search for, so these texts come back through those getters. The
            // language is fixed to "en-US".
            this.descriptions.add(new XDDescription("short", "en-US", incident.getShortDescription()));
            this.descriptions.add(new XDDescription("long", "en-US", incident.getFullDescription()));
            // An empty schedule has all time strings null. This only matters if the source
            // returned null start or end times, because otherwise those Dates were already copied
            // above.
            this.schedule = new XDSchedule();
        }
        if (incident.getParameterizedDescription() != null)
        {
            this.parameterizedDescription =
                    new EnhancedIncident.ParameterizedDescription(incident.getParameterizedDescription());
        }
        // Head, tail and detour points come back from the source as GeoPoints and are wrapped
        // again as XDGeometry around a two-value XDCoordinate, the form the getters convert back
        // from.
        if (incident.getHead() != null)
        {
            this.head =
                    new XDGeometry(new XDCoordinate(incident.getHead().getLatitude(), incident.getHead().getLongitude()));
        }
        // Unlike in a Gson-built instance, the tail and detour lists are always non-null in a
        // copy; a source that returns null gives an empty list here.
        this.tails = new ArrayList<XDGeometry>();
        if (incident.getTails() != null)
        {
            for (GeoPoint p : incident.getTails())
            {
                this.tails.add(new XDGeometry(new XDCoordinate(p.getLatitude(), p.getLongitude())));
            }
        }
        this.lastDetourPoints = new ArrayList<XDGeometry>();
        if (incident.getLastDetourPoints() != null)
        {
            for (GeoPoint p : incident.getLastDetourPoints())
            {
                this.lastDetourPoints.add(new XDGeometry(new XDCoordinate(p.getLatitude(), p.getLongitude())));
            }
        }
        if (incident.getDelayImpact() != null)
        {
            this.delayImpact = new EnhancedIncident.DelayImpact(incident.getDelayImpact());
        }
        // Location is never carried over. The copy gets an empty XDLocation with null country code
        // and direction, biDirectional false and no segments.
        this.location = new XDLocation();
    }

    /**
     * Goes through getType and getSeverity, so printing an instance resolves and caches its enums
     * as a side effect. Source, community and distance are not printed.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("XDIncident{");
        sb.append("id=").append(this.incidentId);
        sb.append(", version=").append(this.version);
        sb.append(", type=").append(this.getType());
        sb.append(", severity=").append(this.getSeverity());
        sb.append(", geometry=").append(this.geometry);
        sb.append(", impacting='").append(this.impacting).append('\'');
        sb.append(", status='").append(this.status).append('\'');
        sb.append(", parameterizedDescription=").append(this.parameterizedDescription);
        sb.append(", head=").append(this.head);
        sb.append(", tail=").append(this.tails);
        sb.append(", lastDetourPoints=").append(this.lastDetourPoints);
        sb.append(", delayImpact=").append(this.delayImpact);
        sb.append(", descriptions=").append(this.descriptions);
        sb.append(", location=").append(this.location);
        sb.append(", schedule=").append(this.schedule);
        sb.append(", messages=").append(this.messages);
        sb.append(", startTimeDate=").append(this.startTime);
        sb.append(", endTimeDate=").append(this.endTime);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Requires the other object to be an XDIncident and to pass the superclass check before any
     * field is compared. Type and severity are compared through their getters, so an instance
     * whose enums were never resolved still matches one whose enums were.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof XDIncident)) return false;
        if (!super.equals(o)) return false;

        XDIncident that = (XDIncident) o;

        if (this.getId() != that.getId()) return false;
        if (this.getVersion() != that.getVersion()) return false;
        if (this.getType() != that.getType()) return false;
        if (this.getSeverity() != that.getSeverity()) return false;
        // The parsed flag is compared, not the raw string, so "Y" and "y" are equal here.
        if (this.isImpacting() != that.isImpacting()) return false;
        if (this.geometry != null ? !this.geometry.equals(that.geometry) : that.geometry != null) return false;
        if (this.status != null ? !this.status.equals(that.status) : that.status != null) return false;
        if (this.getParameterizedDescription() != null ? !this.getParameterizedDescription().equals(that
                .getParameterizedDescription()) : that.getParameterizedDescription() != null) return false;
        if (this.getHead() != null ? !this.getHead().equals(that.getHead()) : that.getHead() != null) return false;
        if (this.tails != null ? !this.tails.equals(that.tails) : that.tails != null) return false;
        if (this.getLastDetourPoints() != null ? !this.getLastDetourPoints().equals(that.getLastDetourPoints()) : that
                .getLastDetourPoints() != null) return false;
        if (this.getDelayImpact() != null ? !this.getDelayImpact().equals(that.getDelayImpact()) : that
                .getDelayImpact() != null) return false;
        if (this.descriptions != null ? !this.descriptions.equals(that.descriptions) : that.descriptions != null)
            return false;
        // Location goes through its getter and equals without a null guard, unlike the
        // neighbouring fields.
        if (!this.getLocation().equals(that.getLocation())) return false;
        if (this.schedule != null ? !this.schedule.equals(that.schedule) : that.schedule != null) return false;
        if (this.messages != null ? !this.messages.equals(that.messages) : that.messages != null) return false;
        if (this.source != null ? !this.source.equals(that.source) : that.source != null) return false;
        if (this.community != null ? !this.community.equals(that.community) : that.community != null) return false;
        if (this.startTime != null ? !this.startTime.equals(that.startTime) : that.startTime != null) return false;
        if (this.endTime != null ? !this.endTime.equals(that.endTime) : that.endTime != null) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Each field is folded in with the usual multiply-by-31 chain. The order of the lines sets
        // the value, so reordering them changes every hash.
        int result = super.hashCode();
        // The 64-bit id is folded to 32 bits by XOR-ing its high half into its low half. For
        // example, id 0x1_0000_0001 gives 0x1_0000_0000 after the XOR, which becomes 0 when cast
        // to int.
        result = 31 * result + (int) (this.getId() ^ (this.getId() >>> 32));
        result = 31 * result + this.getVersion();
        result = 31 * result + (this.getType() != null ? this.getType().hashCode() : 0);
        result = 31 * result + (this.getSeverity() != null ? this.getSeverity().hashCode() : 0);
        result = 31 * result + (this.geometry != null ? this.geometry.hashCode() : 0);
        result = 31 * result + (this.isImpacting() ? 1 : 0);
        result = 31 * result + (this.status != null ? this.status.hashCode() : 0);
        result =
                31 * result + (this.getParameterizedDescription() != null ? this.getParameterizedDescription()
                        .hashCode() : 0);
        result = 31 * result + (this.getHead() != null ? this.getHead().hashCode() : 0);
        result = 31 * result + (this.tails != null ? this.tails.hashCode() : 0);
        result = 31 * result + (this.getLastDetourPoints() != null ? this.getLastDetourPoints().hashCode() : 0);
        result = 31 * result + (this.getDelayImpact() != null ? this.getDelayImpact().hashCode() : 0);
        result = 31 * result + (this.descriptions != null ? this.descriptions.hashCode() : 0);
        result = 31 * result + this.getLocation().hashCode();
        result = 31 * result + (this.schedule != null ? this.schedule.hashCode() : 0);
        result = 31 * result + (this.messages != null ? this.messages.hashCode() : 0);
        result = 31 * result + (this.startTime != null ? this.startTime.hashCode() : 0);
        result = 31 * result + (this.endTime != null ? this.endTime.hashCode() : 0);
        result = 31 * result + (this.source != null ? this.source.hashCode() : 0);
        result = 31 * result + (this.community != null ? this.community.hashCode() : 0);
        // The distance is hashed through its raw IEEE bit pattern, folded the same way as the id.
        long temp = Double.doubleToLongBits(this.getDistanceKM());
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Gson maps each JSON key to the annotated field; the Java field name may differ from the key,
     * as with "id" here.
     */
    @SerializedName("id")
    private long incidentId;

    @SerializedName("version")
    private int version;

    /**
     * The raw code is what Gson fills. The transient enum below is derived from it lazily by
     * getType.
     */
    @SerializedName("type")
    private int typeCode;
    private transient IncidentType type;

    /**
     * Same code-and-enum pairing as type: Gson fills severityCode, and getSeverity derives and
     * caches the enum.
     */
    @SerializedName("severity")
    private int severityCode;
    private transient IncidentSeverity severity;

    @SerializedName("geometry")
    private XDCoordinate geometry;

    /**
     * Holds the raw flag string; only isImpacting interprets it.
     */
    @SerializedName("impacting")
    private String impacting;

    /**
     * Kept as the raw string and turned into a Status on each getStatus call.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("parameterizedDescription")
    private EnhancedIncident.ParameterizedDescription parameterizedDescription;

    @SerializedName("head")
    private XDGeometry head;

    @SerializedName("tail")
    private List<XDGeometry> tails; // JSON format provides multiple tails

    @SerializedName("lastDetourPoints")
    private List<XDGeometry> lastDetourPoints;

    @SerializedName("delayImpact")
    private EnhancedIncident.DelayImpact delayImpact;

    @SerializedName("descriptions")
    private List<XDDescription> descriptions;

    @SerializedName("location")
    private XDLocation location;

    @SerializedName("schedule")
    private XDSchedule schedule;

    @SerializedName("messages")
    private XDMessages messages;

    @SerializedName("source")
    private String source;

    @SerializedName("community")
    private EnhancedIncident.Community community;

    /**
     * Description caches filled by getShortDescription and getFullDescription. A null or empty
     * value counts as "not yet looked up".
     */
    private transient String cachedShortDescription;
    private transient String cachedFullDescription;
    /**
     * Gson skips transient fields, so after deserialization these stay null until getStartTime or
     * getEndTime parses them from the schedule. They are parcelled explicitly, unlike the
     * description caches.
     */
    private transient Date startTime;
    private transient Date endTime;
    /**
     * Starts at Double.MIN_VALUE, the smallest positive double, not 0.0. Gson runs the no-argument
     * constructor, so instances it builds start with this value too, until setDistanceKM or the
     * Incident-copy constructor sets it.
     */
    private transient double distanceKm = Double.MIN_VALUE;
    /**
     * Transient cache for getJalterenEventCodes. It is never parcelled or compared.
     */
    private transient List<Integer> jalterenEventCodes;

    /**
     * {@inheritDoc}
     */
    @Override
    public final double getDistanceKM()
    {
        return distanceKm;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setDistanceKM(double distanceKm)
    {
        this.distanceKm = distanceKm;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getId()
    {
        return incidentId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getVersion()
    {
        return version;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final IncidentType getType()
    {
        // The enum is resolved from typeCode on the first call and cached. Later changes to
        // typeCode are seen only through setType, which updates both fields.
        return type != null ? type : (type = IncidentType.valueOf(typeCode));
    }

    /**
     * Sets the type of this incident, updating the serialized type code as well.
     */
    public void setType(IncidentType type)
    {
        // Stores the enum and writes its value back to typeCode, so the code that writeToParcel
        // sends stays in step with the enum.
        this.type = type;
        typeCode = this.type.value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final IncidentSeverity getSeverity()
    {
        // Resolved from severityCode on first call and cached, like getType.
        return severity != null ? severity : (severity = IncidentSeverity.valueOf(severityCode));
    }

    /**
     * Gets the {@link Status} of this incident.
     * 
     * @return an instance of the {@link Status} enum indicating the status of this incident.
     */
    public Status getStatus()
    {
        // Not cached; each call parses the raw status string again.
        return Status.fromString(status);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final GeoPoint fallbackLocation()
    {
        // Returns GeoPoint.NAN when there is no geometry, or when its coordinate list does not
        // hold exactly two values and getPoint returns null.
        return (geometry != null && geometry.getPoint() != null) ? geometry.getPoint() : GeoPoint.NAN;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFullDescription()
    {
        // A cache that is null or empty counts as a miss, and the list is scanned for the first
        // entry whose type equals "long" ignoring case. The first match wins even when its text is
        // null or empty; such a result is not really cached, so every later call scans again. For
        // example, with entries [("short","A"), ("LONG","B")], the first call returns "B" and
        // later calls return the cached "B". With no "long" entry, or a null list, every call
        // returns null.
        if (TextUtils.isEmpty(cachedFullDescription))
        {
            if (descriptions != null)
            {
                for (XDDescription desc : descriptions)
                {
                    if (desc.getDescriptionType().equalsIgnoreCase("long"))
                    {
                        cachedFullDescription = desc.getDescription();
                        return cachedFullDescription;
                    }
                }
            }
            return null;
        }
        return cachedFullDescription;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getShortDescription()
    {
        // Same lookup as getFullDescription but for the "short" tag: the first case-insensitive
        // match is returned and cached, and a null or empty result is looked up again on the next
        // call.
        if (TextUtils.isEmpty(cachedShortDescription))
        {
            if (descriptions != null)
            {
                for (XDDescription desc : descriptions)
                {
                    if (desc.getDescriptionType().equalsIgnoreCase("short"))
                    {
                        cachedShortDescription = desc.getDescription();
                        return cachedShortDescription;
                    }
                }
            }
            return null;
        }
        return cachedShortDescription;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ParameterizedDescription getParameterizedDescription()
    {
        return parameterizedDescription;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DelayImpact getDelayImpact()
    {
        return delayImpact;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GeoPoint getHead()
    {
        // A missing head gives null. Otherwise the result is whatever the wrapped coordinate
        // converts to, which is null unless it holds exactly two values.
        return (head != null) ? head.getPoint() : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<GeoPoint> getTails()
    {
        // A new list is built on every call, so callers cannot change the stored tails through it;
        // a null field gives null rather than an empty list.
        return toGeoPoints(tails);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<GeoPoint> getLastDetourPoints()
    {
        return toGeoPoints(lastDetourPoints);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getStartTime()
    {
        // The explicit startTime string is preferred, and the occurrence start time is used only
        // when it is null or empty. For example, startTime "" and occurrenceStartTime "X" parse
        // "X". The parsed Date is cached only when parsing succeeds.
        if (startTime == null)
        {
            String timeToParse = null;
            if (!TextUtils.isEmpty(schedule.getStartTime()))
            {
                timeToParse = schedule.getStartTime();
            }
            else if (!TextUtils.isEmpty(schedule.getOccurrenceStartTime()))
            {
                timeToParse = schedule.getOccurrenceStartTime();
            }
            // A ParseException is dropped, so startTime stays null and every later call tries to
            // parse again.
            try
            {
                startTime = JalterenDateUtils.getDateFromString(timeToParse);
            }
            catch (ParseException ignored)
            {
            }

        }
        return startTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getEndTime()
    {
        // Same order as getStartTime: the explicit endTime first, then occurrenceEndTime when that
        // is null or empty, cached once parsing succeeds.
        if (endTime == null)
        {
            String timeToParse = null;
            if (!TextUtils.isEmpty(schedule.getEndTime()))
            {
                timeToParse = schedule.getEndTime();
            }
            else if (!TextUtils.isEmpty(schedule.getOccurrenceEndTime()))
            {
                timeToParse = schedule.getOccurrenceEndTime();
            }
            // A failed parse leaves endTime null, so the next call tries again instead of caching
            // the failure.
            try
            {
                endTime = JalterenDateUtils.getDateFromString(timeToParse);
            }
            catch (ParseException ignored)
            {
            }
        }
        return endTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isImpacting()
    {
        // Only the string "Y" in any letter case counts as impacting. For example, "y" gives true,
        // while "N", "yes" and null all give false.
        return impacting != null && impacting.equalsIgnoreCase("Y");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getEventCode()
    {
        // The primary alert's code is used, or the first alert's code if none is marked primary.
        // parameterizedDescription is consulted when there are no messages or they contain no
        // alert.
        if (messages != null)
        {
            XDMessages.AlertCMessage primaryAlert = messages.getPrimaryAlertCMessageOrDefault();
            if (primaryAlert != null)
            {
                return primaryAlert.getEventCode();
            }
        }
        if (parameterizedDescription != null)
        {
            return parameterizedDescription.getEventCode();
        }
        return null;
    }

    /**
     * Builds the list once, in the same order as the code messages, and caches it. Later calls
     * return the same list instance, so code messages that change afterwards are not reflected.
     */
    public List<Integer> getJalterenEventCodes()
    {
        if (jalterenEventCodes != null)
        {
            return jalterenEventCodes;
        }

        jalterenEventCodes = new ArrayList<Integer>();
        for (final XDMessages.JalterenMessage jalterenMessage : messages.getJalterenMessages())
        {
            jalterenEventCodes.add(jalterenMessage.getCode());
        }
        return jalterenEventCodes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSource()
    {
        return source;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Community getCommunity()
    {
        return community;
    }

    /**
     * Writes the fields in exactly the order the Parcel constructor reads them. Nullable
     * Parcelable fields are written with writeParcelable, which records a null that readParcelable
     * returns as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(incidentId);
        dest.writeInt(version);
        dest.writeInt(typeCode);
        // The resolved enums are written alongside their codes; each may be null if the matching
        // getter was never called.
        dest.writeSerializable(type);
        dest.writeInt(severityCode);
        dest.writeSerializable(severity);
        dest.writeParcelable(geometry, flags);
        dest.writeString(impacting);
        dest.writeString(status);
        dest.writeParcelable(parameterizedDescription, flags);
        dest.writeParcelable(head, flags);
        dest.writeTypedList(tails);
        dest.writeTypedList(lastDetourPoints);
        dest.writeParcelable(delayImpact, flags);
        dest.writeTypedList(descriptions);
        dest.writeParcelable(location, flags);
        dest.writeParcelable(schedule, flags);
        // A null Date is written as -1, the value the Parcel constructor turns back into null.
        dest.writeLong((startTime == null) ? -1 : startTime.getTime());
        dest.writeLong((endTime == null) ? -1 : endTime.getTime());
        dest.writeDouble(distanceKm);
        dest.writeParcelable(messages, flags);
        dest.writeString(source);
        dest.writeParcelable(community, flags);
    }

    /**
     * Android's Parcel machinery calls this static factory to rebuild an XDIncident, for example
     * from readParcelable.
     */
    public static final Parcelable.Creator<XDIncident> CREATOR = new Parcelable.Creator<XDIncident>()
    {
        public XDIncident createFromParcel(Parcel in)
        {
            return new XDIncident(in);
        }

        public XDIncident[] newArray(int size)
        {
            return new XDIncident[size];
        }
    };

    /**
     * Converts geometry wrappers to GeoPoints in list order. A null input gives null, not an empty
     * list. Each element is whatever XDGeometry.getPoint returns, so it can be null for a
     * coordinate without exactly two values.
     */
    private static List<GeoPoint> toGeoPoints(List<XDGeometry> xdGeometries)
    {
        List<GeoPoint> convertedList = null;
        if (xdGeometries != null)
        {
            convertedList = new ArrayList<GeoPoint>();
        }
        if (convertedList != null)
        {
            for (XDGeometry xdGeometry : xdGeometries)
            {
                convertedList.add(xdGeometry.getPoint());
            }
        }
        return convertedList;
    }

    /**
     * One text entry of an incident: a type tag ("short" or "long" are the ones the getters look
     * for), a language and the text. The JSON keys are "type", "lang" and "desc".
     */
    @SuppressWarnings("UnusedDeclaration")
    private static final class XDDescription implements Parcelable, Cloneable
    {
        /**
         * Used by the Incident-copy constructor to make the fixed "short" and "long" entries for
         * non-XD sources.
         */
        protected XDDescription(String type, String lang, String desc)
        {
            this.descriptionType = type;
            this.language = lang;
            this.description = desc;
        }

        /**
         * Reads the three strings in the same order writeToParcel writes them.
         */
        protected XDDescription(Parcel in)
        {
            descriptionType = in.readString();
            language = in.readString();
            description = in.readString();
        }

        /**
         * Returns a copy made with the copy constructor instead of calling Object.clone. The three
         * Strings are shared, which is enough because they cannot change.
         */
        @Override
        protected final Object clone()
        {
            return new XDDescription(this);
        }

        protected XDDescription(XDDescription source)
        {
            this(source.getDescriptionType(), source.getLanguage(), source.getDescription());
        }

        public final String getDescriptionType()
        {
            return descriptionType;
        }

        public final String getLanguage()
        {
            return language;
        }

        public final String getDescription()
        {
            return description;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(descriptionType);
            dest.writeString(language);
            dest.writeString(description);
        }

        /**
         * Requires the exact same class, then compares all three strings, with two nulls counting
         * as equal.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            XDDescription that = (XDDescription) o;

            if (descriptionType != null ? !descriptionType.equals(that.descriptionType) : that.descriptionType != null)
                return false;
            if (language != null ? !language.equals(that.language) : that.language != null) return false;
            if (description != null ? !description.equals(that.description) : that.description != null) return false;

            return true;
        }

        @Override
        public int hashCode()
        {
            // Combines the same three fields that equals compares, in the usual multiply-by-31
            // chain, so equal descriptions hash equally.
            int result = descriptionType != null ? descriptionType.hashCode() : 0;
            result = 31 * result + (language != null ? language.hashCode() : 0);
            result = 31 * result + (description != null ? description.hashCode() : 0);
            return result;
        }

        @SerializedName("type")
        private String descriptionType;

        @SerializedName("lang")
        private String language;

        @SerializedName("desc")
        private String description;

        public static final Parcelable.Creator<XDDescription> CREATOR = new Parcelable.Creator<XDDescription>()
        {
            public XDDescription createFromParcel(Parcel in)
            {
                return new XDDescription(in);
            }

            public XDDescription[] newArray(int size)
            {
                return new XDDescription[size];
            }
        };
    }

    /**
     * A point stored as a JSON "coordinates" array, with element 0 as latitude and element 1 as
     * longitude, as this constructor fills it and getPoint reads it.
     */
    protected static final class XDCoordinate implements Parcelable, Cloneable
    {
        protected XDCoordinate(double lat, double lon)
        {
            // Capacity 2 matches the two values added; the order latitude then longitude is what
            // getPoint relies on.
            coordinates = new ArrayList<Double>(2);
            coordinates.add(lat);
            coordinates.add(lon);
        }

        /**
         * Rebuilds the list through ParcelableUtils, which must read it in the form writeToParcel
         * writes it with ParcelableUtils.writeList.
         */
        protected XDCoordinate(Parcel source)
        {
            // noinspection unchecked
            coordinates = ParcelableUtils.readListIntoArrayList(source, Double.class.getClassLoader());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected final Object clone()
        {
            // Delegates to deepCopy rather than Object.clone, so the copy gets its own list.
            return deepCopy();
        }

        public final GeoPoint getPoint()
        {
            // Builds a fresh GeoPoint only when the list has exactly two values. For example,
            // [52.1, 4.3] passes 52.1 and 4.3 to GeoPoint in that order, while an empty list or a
            // three-element list gives null.
            return (coordinates != null && coordinates.size() == 2) ? new GeoPoint(coordinates.get(0), coordinates
                    .get(1)) : null;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // Written as a list through ParcelableUtils, matching the read in the Parcel
            // constructor.
            ParcelableUtils.writeList(dest, coordinates);
        }

        public static final Parcelable.Creator<XDCoordinate> CREATOR = new Parcelable.Creator<XDCoordinate>()
        {
            public XDCoordinate createFromParcel(Parcel in)
            {
                return new XDCoordinate(in);
            }

            public XDCoordinate[] newArray(int size)
            {
                return new XDCoordinate[size];
            }
        };

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            XDCoordinate that = (XDCoordinate) o;

            // Lists are compared element by element with Double.equals, which compares bit
            // patterns. So 0.0 and -0.0 differ, and NaN equals NaN.
            if (coordinates != null ? !coordinates.equals(that.coordinates) : that.coordinates != null) return false;

            return true;
        }

        @Override
        public int hashCode()
        {
            // Uses List.hashCode, so coordinates that are equal under equals hash the same.
            return coordinates != null ? coordinates.hashCode() : 0;
        }

        /**
         * Should yield a deep-copy equivalent to this instance; a copy-on-write strategy will not suffice.
         * 
         * @return see {@link Object#clone()}
         */
        protected final XDCoordinate deepCopy()
        {
            // Copies only the first two values into a new list. Double values cannot change, so
            // sharing the boxed values still gives an independent copy.
            return new XDCoordinate(coordinates.get(0), coordinates.get(1));
        }

        @SerializedName("coordinates")
        private List<Double> coordinates;
    }

    /**
     * Wraps one coordinate under the JSON key "geometry". It is used for the head, each tail and
     * each detour point, and getPoint delegates to the wrapped coordinate.
     */
    protected static final class XDGeometry implements Parcelable, Cloneable
    {
        protected XDGeometry(XDCoordinate coordinates)
        {
            this.coordinate = coordinates;
        }

        protected XDGeometry(Parcel source)
        {
            // Reads the nested coordinate through its own CREATOR, found by readParcelable using
            // XDCoordinate's class loader.
            this.coordinate = (XDCoordinate) source.readParcelable(XDCoordinate.class.getClassLoader());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected final Object clone()
        {
            // Deep-copies the coordinate so the clone and the original do not share a coordinate
            // list.
            XDCoordinate coordinateCopy = coordinate.deepCopy();
            return new XDGeometry(coordinateCopy);
        }

        public final GeoPoint getPoint()
        {
            return coordinate.getPoint();
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // Writes the coordinate as a nested Parcelable, which the Parcel constructor reads
            // back with readParcelable.
            dest.writeParcelable(coordinate, flags);
        }

        public static final Parcelable.Creator<XDGeometry> CREATOR = new Parcelable.Creator<XDGeometry>()
        {
            public XDGeometry createFromParcel(Parcel in)
            {
                return new XDGeometry(in);
            }

            public XDGeometry[] newArray(int size)
            {
                return new XDGeometry[size];
            }
        };

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            XDGeometry that = (XDGeometry) o;

            // Two geometries are equal when their wrapped coordinates are equal, and two null
            // coordinates also count as equal.
            if (coordinate != null ? !coordinate.equals(that.coordinate) : that.coordinate != null) return false;

            return true;
        }

        @Override
        public int hashCode()
        {
            return coordinate != null ? coordinate.hashCode() : 0;
        }

        @SerializedName("geometry")
        public XDCoordinate coordinate;
    }

    /**
     * The location block from JSON: country code, direction, a two-way flag and a list of
     * segments. Outside this class it is only compared, hashed and parcelled.
     */
    public static final class XDLocation implements Parcelable
    {
        /**
         * The empty default used by the Incident-copy constructor: no country or direction, not
         * bidirectional, no segments.
         */
        protected XDLocation()
        {
            countryCode = null;
            direction = null;
            biDirectional = false;
            segments = new LinkedList<Object>(); // segments are left untyped
        }

        @SuppressWarnings("unchecked")
        protected XDLocation(Parcel in)
        {
            countryCode = in.readString();
            direction = in.readString();
            // The boolean travels as a byte, written as 1 or 0 below, and any non-zero byte reads
            // back as true.
            biDirectional = in.readByte() != 0;
            // Parcelled segments come back in an ArrayList, while the default constructor uses a
            // LinkedList. List.equals compares only elements, so both still compare equal when
            // they hold the same segments.
            segments = new ArrayList<Object>();
            in.readList(segments, null);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(countryCode);
            dest.writeString(direction);
            dest.writeByte((byte) (biDirectional ? 1 : 0));
            dest.writeList(segments);
        }

        public static final Parcelable.Creator<XDLocation> CREATOR = new Parcelable.Creator<XDLocation>()
        {
            public XDLocation createFromParcel(Parcel in)
            {
                return new XDLocation(in);
            }

            public XDLocation[] newArray(int size)
            {
                return new XDLocation[size];
            }
        };

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            XDLocation that = (XDLocation) o;

            if (biDirectional != that.biDirectional) return false;
            // All four fields are compared, and two nulls count as equal for each object field.
            if (countryCode != null ? !countryCode.equals(that.countryCode) : that.countryCode != null) return false;
            if (direction != null ? !direction.equals(that.direction) : that.direction != null) return false;
            if (segments != null ? !segments.equals(that.segments) : that.segments != null) return false;

            return true;
        }

        @Override
        public int hashCode()
        {
            // Combines the same four fields as equals, so equal locations hash equally.
            int result = countryCode != null ? countryCode.hashCode() : 0;
            result = 31 * result + (direction != null ? direction.hashCode() : 0);
            result = 31 * result + (biDirectional ? 1 : 0);
            result = 31 * result + (segments != null ? segments.hashCode() : 0);
            return result;
        }

        @SerializedName("countryCode")
        private String countryCode;

        @SerializedName("direction")
        private String direction;

        @SerializedName("biDirectional")
        private boolean biDirectional;

        @SerializedName("segments")
        private List<Object> segments;
    }

    /**
     * Holds two message lists: alert entries under the JSON key "alertCMessageCodes" and code
     * entries under "jalterenMessage". XDIncident.getEventCode reads the alerts, and
     * getJalterenEventCodes reads the codes.
     */
    @SuppressWarnings("UnusedDeclaration")
    protected static final class XDMessages implements Parcelable, Cloneable
    {
        @Override
        protected final Object clone()
        {
            // Delegates to deepCopy instead of Object.clone, so the clone gets its own lists of
            // copied messages.
            return deepCopy();
        }

        /**
         * Copies both lists into new ArrayLists, so the instance does not share the caller's
         * lists. Both arguments must be non-null; deepCopy, the only caller, always passes
         * non-null lists.
         */
        private XDMessages(List<AlertCMessage> alertCMessages, List<JalterenMessage> jalterenMessages)
        {
            this.alertCMessages = new ArrayList<AlertCMessage>(alertCMessages);
            this.jalterenMessages = new ArrayList<JalterenMessage>(jalterenMessages);
        }

        /**
         * Reads the alert list first and the code list second, the order writeToParcel writes
         * them, each through its element type's CREATOR.
         */
        protected XDMessages(Parcel source)
        {
            // noinspection unchecked
            alertCMessages =
                    ParcelableUtils.readTypedListIntoArrayList(source, AlertCMessage.CREATOR);
            // noinspection unchecked
            jalterenMessages =
                    ParcelableUtils.readTypedListIntoArrayList(source, JalterenMessage.CREATOR);
        }

        /**
         * Returns the first alert whose level is exactly "Primary"; later primaries are ignored.
         * Gives null when the list is null or no alert is primary.
         */
        public final AlertCMessage getPrimaryAlertCMessage()
        {
            if (alertCMessages != null)
            {
                for (AlertCMessage am : alertCMessages)
                {
                    if (am.isPrimary())
                    {
                        return am;
                    }
                }
            }
            return null;
        }

        public final AlertCMessage getPrimaryAlertCMessageOrDefault()
        {
            // Falls back to the first alert when none is primary. For example, alerts
            // [(1,"Secondary"), (2,"Primary")] give the alert with code 2, and [(1,"Secondary")]
            // gives the one with code 1. A null or empty list gives null.
            AlertCMessage primary = getPrimaryAlertCMessage();
            primary =
                    primary != null ? primary : (alertCMessages != null && alertCMessages.size() > 0 ? alertCMessages
                            .get(0) : null);
            return primary;
        }

        public final List<JalterenMessage> getJalterenMessages()
        {
            // The stored list is passed through CollectionUtils.asReadOnlyList rather than
            // returned directly.
            return CollectionUtils.asReadOnlyList(jalterenMessages);
        }

        @Override
        public final int describeContents()
        {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags)
        {
            // The alert list is written before the code list, the order the Parcel constructor
            // expects.
            ParcelableUtils.writeTypedList(dest, alertCMessages);
            ParcelableUtils.writeTypedList(dest, jalterenMessages);
        }

        public static final Parcelable.Creator<XDMessages> CREATOR = new Parcelable.Creator<XDMessages>()
        {
            public XDMessages createFromParcel(Parcel in)
            {
                return new XDMessages(in);
            }

            public XDMessages[] newArray(int size)
            {
                return new XDMessages[size];
            }
        };

        @Override
        public final boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            XDMessages that = (XDMessages) o;

            // Each list is compared with List.equals, which compares the messages pairwise with
            // their own equals, so order matters. A null list matches only a null list.
            if (alertCMessages != null)
            {
                if (!alertCMessages.equals(that.alertCMessages)) return false;
            }
            else if (that.alertCMessages != null)
            {
                return false;
            }
            if (!(jalterenMessages != null ? jalterenMessages.equals(that.jalterenMessages) : that.jalterenMessages == null))
            {
                return false;
            }

            return true;
        }

        @Override
        public final int hashCode()
        {
            // Combines the same two lists that equals compares, so equal message sets hash
            // equally.
            int result = (alertCMessages != null ? alertCMessages.hashCode() : 0);
            result = 31 * result + (jalterenMessages != null ? jalterenMessages.hashCode() : 0);
            return result;
        }

        /**
         * Should yield a deep-copy equivalent to this instance
         * 
         * @return see {@link Object#clone()}
         */
        protected final XDMessages deepCopy()
        {
            // Every message is copied through its own deepCopy. The resulting lists are always
            // non-null: a null or empty list in this instance becomes an empty list in the copy.
            List<AlertCMessage> copiedAlertCMessages = new ArrayList<AlertCMessage>();
            if (alertCMessages != null && !alertCMessages.isEmpty())
            {
                for (AlertCMessage alertCMessage : alertCMessages)
                {
                    copiedAlertCMessages.add(alertCMessage.deepCopy());
                }
            }
            List<JalterenMessage> copiedJalterenMessages = new ArrayList<JalterenMessage>();
            if (jalterenMessages != null && !jalterenMessages.isEmpty())
            {
                for (JalterenMessage jalterenMessage : jalterenMessages)
                {
                    copiedJalterenMessages.add(jalterenMessage.deepCopy());
                }
            }
            return new XDMessages(copiedAlertCMessages, copiedJalterenMessages);
        }

        @SerializedName("alertCMessageCodes")
        private List<AlertCMessage> alertCMessages;

        @SerializedName("jalterenMessage")
        private List<JalterenMessage> jalterenMessages;

        /**
         * Instances of this class are immutable.
         */
        protected static final class JalterenMessage implements Parcelable, Cloneable
        {
            /**
             * Maps the type strings of a code message to enum constants. Matching is
             * case-sensitive against "Cause", "Effect" and "Information".
             */
            public enum Type
            {
                CAUSE("Cause"),
                EFFECT("Effect"),
                INFORMATION("Information");

                private Type(String value)
                {
                    this.value = value;
                }

                public final String getValue()
                {
                    return this.value;
                }

                /**
                 * Gets the {@code Type} enumeration value for the specified string value from the API.
                 *
                 * @param value the string value, as seen in the API, to get the enumeration value for.
                 * @return the enumeration for the specified string value, defaulting to {@code INFORMATION} if the
                 *         value is not recognized.
                 */
                public static Type fromValue(String value)
                {
                    // values() returns a new array clone on every call, so the array is built once
                    // and kept in a static field. Two threads arriving together may each build it,
                    // but both arrays have the same contents.
                    if (values == null)
                    {
                        values = values();
                    }
                    // Compares with equals on the stored string, so "cause" or null matches
                    // nothing and falls through to INFORMATION, the value returned for any string
                    // that is not recognised.
                    for (Type v : values)
                    {
                        if (v.value.equals(value))
                        {
                            return v;
                        }
                    }
                    return INFORMATION;
                }

                private String value;
                private static JalterenMessage.Type[] values;
            }

            /**
             * The enum is derived at construction, so every instance built here or from a Parcel
             * has a non-null type.
             */
            public JalterenMessage(final int jalterenCode, final String type)
            {
                this.jalterenCode = jalterenCode;
                typeValue = type;
                this.type = Type.fromValue(typeValue);
            }

            @SuppressWarnings("UnusedDeclaration")
            protected JalterenMessage(Parcel source)
            {
                // Only the code and the raw type string are parcelled; the enum is derived again
                // from the string, just as the constructor does.
                jalterenCode = source.readInt();
                typeValue = source.readString();
                type = Type.fromValue(typeValue);
            }

            /**
             * {@inheritDoc}
             */
            protected final Object clone()
            {
                // Delegates to deepCopy rather than Object.clone.
                return deepCopy();
            }

            public final int getCode()
            {
                return jalterenCode;
            }

            @Override
            public final int describeContents()
            {
                return 0;
            }

            @Override
            public final void writeToParcel(Parcel dest, int flags)
            {
                dest.writeInt(jalterenCode);
                dest.writeString(typeValue);
            }

            @Override
            public final boolean equals(Object o)
            {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                JalterenMessage that = (JalterenMessage) o;

                // Equality uses the code and the raw type string, not the derived enum. For
                // example, "Foo" and "Bar" both map to INFORMATION but are still unequal.
                return !(jalterenCode != that.jalterenCode || !(typeValue != null ? typeValue
                        .equals(that.typeValue) : that.typeValue == null));
            }

            @Override
            public final int hashCode()
            {
                // Hashes the same code and raw string that equals uses.
                int result = jalterenCode;
                result = 31 * result + (typeValue != null ? typeValue.hashCode() : 0);
                return result;
            }

            /**
             * Deep copies the message
             * 
             * @return a new message instance, populated with copies of the data from this one
             */
            protected final JalterenMessage deepCopy()
            {
                // Goes through the public constructor, so the copy derives its enum from the same
                // type string.
                JalterenMessage copy = new JalterenMessage(jalterenCode, typeValue);
                return copy;
            }

            @SerializedName("jalterenCode")
            private int jalterenCode;

            @SerializedName("type")
            private String typeValue;

            /**
             * Transient, so Gson neither reads nor writes it. Only the constructors set it, from
             * typeValue.
             */
            private transient Type type;

            public static final Parcelable.Creator<JalterenMessage> CREATOR = new Parcelable.Creator<JalterenMessage>()
            {
                public JalterenMessage createFromParcel(Parcel in)
                {
                    return new JalterenMessage(in);
                }

                public JalterenMessage[] newArray(int size)
                {
                    return new JalterenMessage[size];
                }
            };
        }

        /**
         * Instances of this class are immutable.
         */
        protected static final class AlertCMessage implements Parcelable, Cloneable
        {
            /**
             * Private, so outside parcels and Gson, new alerts come only from deepCopy. The event
             * code is a boxed Integer and may be null.
             */
            private AlertCMessage(int eventCode, String level)
            {
                this.eventCode = eventCode;
                this.level = level;
            }

            @SuppressWarnings("UnusedDeclaration")
            protected AlertCMessage(Parcel source)
            {
                // Reads the code as a primitive int and then the level string, the order
                // writeToParcel writes them.
                this.eventCode = source.readInt();
                this.level = source.readString();
            }

            /**
             * {@inheritDoc}
             */
            protected final Object clone()
            {
                // Delegates to deepCopy rather than Object.clone.
                return deepCopy();
            }

            public final Integer getEventCode()
            {
                // The boxed code is returned as it is, so XDIncident.getEventCode can return null
                // when an alert has no code.
                return eventCode;
            }

            public final boolean isPrimary()
            {
                // The match is exact and case-sensitive, so "primary" and "PRIMARY" are not
                // primary. An empty or null level is never primary.
                return !TextUtils.isEmpty(level) && level.equals("Primary");
            }

            @Override
            public final int describeContents()
            {
                return 0;
            }

            @Override
            public final void writeToParcel(Parcel dest, int flags)
            {
                dest.writeInt(eventCode);
                dest.writeString(level);
            }

            public static final Parcelable.Creator<AlertCMessage> CREATOR = new Parcelable.Creator<AlertCMessage>()
            {
                public AlertCMessage createFromParcel(Parcel in)
                {
                    return new AlertCMessage(in);
                }

                public AlertCMessage[] newArray(int size)
                {
                    return new AlertCMessage[size];
                }
            };

            @Override
            public final boolean equals(Object o)
            {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                AlertCMessage that = (AlertCMessage) o;

                // Integer.equals compares the values, not the object identities, so two separately
                // boxed equal codes compare equal.
                if (eventCode != null ? !eventCode.equals(that.eventCode) : that.eventCode != null) return false;
                if (level != null ? !level.equals(that.level) : that.level != null) return false;

                return true;
            }

            @Override
            public final int hashCode()
            {
                // Hashes the same code and level that equals compares, so equal alerts hash
                // equally.
                int result = eventCode != null ? eventCode.hashCode() : 0;
                result = 31 * result + (level != null ? level.hashCode() : 0);
                return result;
            }

            /**
             * Deep copies the message
             * 
             * @return a new message instance, populated with copies of the data from this one
             */
            protected final AlertCMessage deepCopy()
            {
                // Both fields cannot change (a boxed Integer and a String), so passing them to a
                // new instance is a full copy.
                AlertCMessage copy = new AlertCMessage(eventCode, level);
                return copy;
            }

            @SerializedName("eventCode")
            private Integer eventCode;

            @SerializedName("level")
            private String level;
        }
    }

    /**
     * The schedule block of an incident. XDIncident.getStartTime and getEndTime read its four time
     * strings, preferring startTime and endTime over the occurrence times. The planned and
     * advance-warning flags, the recurrence and the description are only copied, compared, hashed
     * and parcelled.
     */
    protected static final class XDSchedule implements Parcelable, Cloneable
    {
        /**
         * Leaves every field at its default (false flags, null strings and objects); the
         * Incident-copy constructor uses this for non-XD sources.
         */
        protected XDSchedule()
        {
        }

        @Override
        protected final Object clone()
        {
            // Uses the copy constructor rather than Object.clone, so the recurrence and
            // description objects are copied too.
            return new XDSchedule(this);
        }

        /**
         * Booleans and immutable Strings are assigned directly, while the recurrence and
         * description objects are rebuilt with their copy constructors so the copy does not share
         * them; a null stays null.
         */
        protected XDSchedule(XDSchedule source)
        {
            this.planned = source.planned;
            this.advanceWarning = source.advanceWarning;
            this.recurrence = (source.recurrence == null) ? null : new XDRecurrence(source.recurrence);
            this.occurrenceStartTime = source.occurrenceStartTime;
            this.occurrenceEndTime = source.occurrenceEndTime;
            this.startTime = source.startTime;
            this.endTime = source.endTime;
            this.scheduleDescription =
                    (source.scheduleDescription != null) ? new XDScheduleDescription(source.scheduleDescription)
                            : null;
        }

        /**
         * Every field is read through ParcelableUtils helpers in exactly the order writeToParcel
         * writes them with the matching helpers. The nested objects are cast from the result of a
         * generic read.
         */
        protected XDSchedule(Parcel source)
        {
            planned = ParcelableUtils.readBoolean(source);
            advanceWarning = ParcelableUtils.readBoolean(source);
            recurrence = (XDRecurrence) ParcelableUtils.readParcelable(source, XDRecurrence.class.getClassLoader());
            occurrenceStartTime = ParcelableUtils.readString(source);
            occurrenceEndTime = ParcelableUtils.readString(source);
            startTime = ParcelableUtils.readString(source);
            endTime = ParcelableUtils.readString(source);
            scheduleDescription =
                    (XDScheduleDescription) ParcelableUtils.readParcelable(source,
                        XDScheduleDescription.class.getClassLoader());
        }

        public final String getOccurrenceStartTime()
        {
            return occurrenceStartTime;
        }

        public final String getOccurrenceEndTime()
        {
            return occurrenceEndTime;
        }

        public final String getStartTime()
        {
            return startTime;
        }

        public final String getEndTime()
        {
            return endTime;
        }

        @Override
        public final int describeContents()
        {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags)
        {
            // The write order here must stay in step with the reads in the Parcel constructor
            // above.
            ParcelableUtils.writeBoolean(dest, planned);
            ParcelableUtils.writeBoolean(dest, advanceWarning);
            ParcelableUtils.writeParcelable(dest, flags, recurrence);
            ParcelableUtils.writeString(dest, occurrenceStartTime);
            ParcelableUtils.writeString(dest, occurrenceEndTime);
            ParcelableUtils.writeString(dest, startTime);
            ParcelableUtils.writeString(dest, endTime);
            ParcelableUtils.writeParcelable(dest, flags, scheduleDescription);
        }

        @Override
        public final boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            XDSchedule that = (XDSchedule) o;

            // All eight fields are compared, and two nulls count as equal for each object field.
            if (planned != that.planned) return false;
            if (advanceWarning != that.advanceWarning) return false;
            if (recurrence != null ? !recurrence.equals(that.recurrence) : that.recurrence != null) return false;
            if (occurrenceStartTime != null ? !occurrenceStartTime.equals(that.occurrenceStartTime) : that.occurrenceStartTime != null)
                return false;
            if (occurrenceEndTime != null ? !occurrenceEndTime.equals(that.occurrenceEndTime) : that.occurrenceEndTime != null)
                return false;
            if (startTime != null ? !startTime.equals(that.startTime) : that.startTime != null) return false;
            if (endTime != null ? !endTime.equals(that.endTime) : that.endTime != null) return false;
            if (scheduleDescription != null ? !scheduleDescription.equals(that.scheduleDescription) : that.scheduleDescription != null)
                return false;

            return true;
        }

        @Override
        public final int hashCode()
        {
            int result;

            // Folds the same eight fields as equals, booleans as 1 or 0, in the multiply-by-31
            // chain.
            result = (planned ? 1 : 0);
            result = 31 * result + (advanceWarning ? 1 : 0);
            result = 31 * result + (recurrence != null ? recurrence.hashCode() : 0);
            result = 31 * result + (occurrenceStartTime != null ? occurrenceStartTime.hashCode() : 0);
            result = 31 * result + (occurrenceEndTime != null ? occurrenceEndTime.hashCode() : 0);
            result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
            result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
            result = 31 * result + (scheduleDescription != null ? scheduleDescription.hashCode() : 0);

            return result;
        }

        @SerializedName("planned")
        private boolean planned;

        @SerializedName("advanceWarning")
        private boolean advanceWarning;

        /**
         * The JSON key "reoccurring" fills this recurrence field.
         */
        @SerializedName("reoccurring")
        private XDRecurrence recurrence;

        @SerializedName("occurrenceStartTime")
        private String occurrenceStartTime;

        @SerializedName("occurrenceEndTime")
        private String occurrenceEndTime;

        @SerializedName("startTime")
        private String startTime;

        @SerializedName("endTime")
        private String endTime;

        /**
         * Under the JSON key "descriptions" the schedule holds a single object, unlike the
         * incident-level "descriptions" key, which holds a list.
         */
        @SerializedName("descriptions")
        private XDScheduleDescription scheduleDescription;

        /**
         * Recurrence details kept as raw strings (days of week, from and until); nothing in this
         * class parses them.
         */
        protected static class XDRecurrence implements Parcelable, Cloneable
        {
            @Override
            protected Object clone()
            {
                // Uses the copy constructor instead of Object.clone; the three Strings are shared,
                // which is enough because they cannot change.
                return new XDRecurrence(this);
            }

            protected XDRecurrence(XDRecurrence source)
            {
                this.daysOfWeek = source.daysOfWeek;
                this.fromDate = source.fromDate;
                this.untilDate = source.untilDate;
            }

            protected XDRecurrence(Parcel source)
            {
                // Reads the three strings in the same order writeToParcel writes them.
                daysOfWeek = source.readString();
                fromDate = source.readString();
                untilDate = source.readString();
            }

            @Override
            public final int describeContents()
            {
                return 0;
            }

            @Override
            public final void writeToParcel(Parcel dest, int flags)
            {
                dest.writeString(daysOfWeek);
                dest.writeString(fromDate);
                dest.writeString(untilDate);
            }

            @Override
            public final boolean equals(Object o)
            {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                XDRecurrence that = (XDRecurrence) o;

                // Compares all three strings, and two nulls count as equal.
                if (daysOfWeek != null ? !daysOfWeek.equals(that.daysOfWeek) : that.daysOfWeek != null) return false;
                if (fromDate != null ? !fromDate.equals(that.fromDate) : that.fromDate != null) return false;
                if (untilDate != null ? !untilDate.equals(that.untilDate) : that.untilDate != null) return false;

                return true;
            }

            @Override
            public final int hashCode()
            {
                int result = daysOfWeek != null ? daysOfWeek.hashCode() : 0;
                result = 31 * result + (fromDate != null ? fromDate.hashCode() : 0);
                result = 31 * result + (untilDate != null ? untilDate.hashCode() : 0);
                return result;
            }

            @SerializedName("daysOfWeek")
            private String daysOfWeek;

            @SerializedName("from")
            private String fromDate;

            @SerializedName("until")
            private String untilDate;

            public static final Parcelable.Creator<XDRecurrence> CREATOR = new Parcelable.Creator<XDRecurrence>()
            {
                public XDRecurrence createFromParcel(Parcel in)
                {
                    return new XDRecurrence(in);
                }

                public XDRecurrence[] newArray(int size)
                {
                    return new XDRecurrence[size];
                }
            };
        }

        /**
         * A schedule's description text and its language. It does not implement Cloneable, but
         * clone never calls Object.clone, so the CloneNotSupportedException that Object.clone
         * would throw is never reached.
         */
        protected static class XDScheduleDescription implements Parcelable
        {
            @Override
            protected Object clone()
            {
                return new XDScheduleDescription(this);
            }

            protected XDScheduleDescription(XDScheduleDescription source)
            {
                // Both fields are immutable Strings, so assigning them is a full copy.
                this.language = source.language;
                this.text = source.text;
            }

            protected XDScheduleDescription(Parcel source)
            {
                // Language is read before text, the order writeToParcel writes them.
                language = source.readString();
                text = source.readString();
            }

            @Override
            public final int describeContents()
            {
                return 0;
            }

            @Override
            public final void writeToParcel(Parcel dest, int flags)
            {
                dest.writeString(language);
                dest.writeString(text);
            }

            @Override
            public final boolean equals(Object o)
            {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                XDScheduleDescription that = (XDScheduleDescription) o;

                // Compares language and text, with two nulls counting as equal.
                if (language != null ? !language.equals(that.language) : that.language != null) return false;
                if (text != null ? !text.equals(that.text) : that.text != null) return false;

                return true;
            }

            @Override
            public final int hashCode()
            {
                int result = language != null ? language.hashCode() : 0;
                result = 31 * result + (text != null ? text.hashCode() : 0);
                return result;
            }

            @SerializedName("lang")
            private String language;

            @SerializedName("desc")
            private String text;

            public static final Parcelable.Creator<XDScheduleDescription> CREATOR =
                    new Parcelable.Creator<XDScheduleDescription>()
                    {
                        public XDScheduleDescription createFromParcel(Parcel in)
                        {
                            return new XDScheduleDescription(in);
                        }

                        public XDScheduleDescription[] newArray(int size)
                        {
                            return new XDScheduleDescription[size];
                        }
                    };
        }

        public static final Parcelable.Creator<XDSchedule> CREATOR = new Parcelable.Creator<XDSchedule>()
        {
            public XDSchedule createFromParcel(Parcel in)
            {
                return new XDSchedule(in);
            }

            public XDSchedule[] newArray(int size)
            {
                return new XDSchedule[size];
            }
        };
    }

    /**
     * The parsed form of the incident's raw status string, with UNKNOWN for anything that is not
     * recognised.
     */
    public enum Status
    {
        ACTIVE,
        INACTIVE,
        CLEARED,
        UNKNOWN;

        protected static Status fromString(String from)
        {
            // null is handled first because a switch on a null String throws NullPointerException.
            if (from == null)
            {
                return UNKNOWN;
            }

            // Matches only the exact lowercase strings. For example, "Active" or "CLEARED" give
            // UNKNOWN.
            switch (from)
            {
                case "active":
                    return ACTIVE;
                case "inactive":
                    return INACTIVE;
                case "cleared":
                    return CLEARED;
                default:
                    return UNKNOWN;
            }
        }
    }
}
