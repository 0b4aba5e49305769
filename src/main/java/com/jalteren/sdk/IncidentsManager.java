/*
 * Builds and sends traffic-incident requests: incidents in a map box from the legacy endpoint,
 * confirming or clearing one incident, and XD incidents in a box from the gateway endpoint.
 * Callers first fill an options object, whose setters check corners, ids and versions and throw
 * coded IncidentsManagerException errors. Each request method then reads those options into query
 * parameters through one RequestBuilderFactory and executes the request, which returns an
 * ICancellable. Responses come back on Volley listeners, which filter or reclassify the items,
 * using code sets from the shared IncidentsConfig, and pass a read-only list or a wrapped Error to
 * the caller's listener.
 */
package com.jalteren.sdk;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.config.IncidentsConfig;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.model.XDIncident;
import com.jalteren.sdk.model.response.GetXDIncidentResponse;
import com.jalteren.sdk.model.response.LegacyIncidentsResponse;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.sdk.transport.RequestBuilderFactory;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.Flags;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.LocaleUtils;
import com.jalteren.sdk.utils.UserPreferences;
import com.jalteren.sdk.utils.ValueConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The IncidentsManager class provides an interface to the SDK’s incident data.
 *
 */
public class IncidentsManager {

    /**
     * Receives the result of getIncidentsInBox: a read-only list with road closures already
     * removed unless the road-closure bit was requested.
     */
    public interface IIncidentsResponseListener extends IDataResponseListener<List<Incident>> {
    }

    /**
     * Receives the result of reviewIncident; on success the value passed is always true, because
     * the response body is not inspected.
     */
    public interface IIncidentReviewListener extends IDataResponseListener<Boolean> {
    }

    /**
     * Receives the result of getXDIncidentsInBox: a read-only list after reclassification and type
     * filtering, or an empty list when the response carries no result.
     */
    public interface IXDIncidentResponseListener extends IDataResponseListener<List<XDIncident>> {
    }


    /**
     * Uses the same comma-separated form that severitiesToString builds, listing impact levels 0
     * through 4 as named by IncidentSeverity.
     */
    public static final String INCIDENT_SEVERITY_ALL = "0,1,2,3,4";

    protected static final Logger logger = LoggerFactory.getLogger(IncidentsManager.class);

    /**
     * Supplies the display zoom range for showIncidents and the road-closure, lane-closure and
     * accident code sets used to reclassify XD incidents.
     */
    protected final IncidentsConfig config;
    protected final SearchManager searchManager;
    /**
     * Creates a request builder for each call; every request method reads it into a local before
     * building.
     */
    protected final RequestBuilderFactory transport;

    /**
     * Both bounds are inclusive. With a minimum of 10 and a maximum of 18, a zoom of 9.5 gives
     * false, while 10 and 18 both give true.
     */
    public final boolean showIncidents(final float zoom) {
        return zoom >= config.getDisplayMinZoomLevel() && zoom <= config.getDisplayMaxZoomLevel();
    }

    /**
     * Uses the shared JalterenCore configuration and search manager, so JalterenCore must be set up
     * before this runs.
     */
    protected IncidentsManager() {
        this(new RequestBuilderFactory(),
                JalterenCore.getConfiguration().getIncidentsConfig(),
                JalterenCore.getSearchManager());
    }

    /**
     * Takes all three dependencies explicitly. The protected constructor is the only shown caller
     * and supplies them from JalterenCore.
     */
    private IncidentsManager(final RequestBuilderFactory builderFactory,
                             final IncidentsConfig config,
                             final SearchManager searchManager) {
        this.transport = builderFactory;
        this.config = config;
        this.searchManager = searchManager;
    }

    /**
     * Retrieves the IncidentsConfig instance associated with the current IncidentsManager instance.
     *
     * @return The IncidentsConfig instance associated with the current IncidentsManager instance.
     */
    public IncidentsConfig getConfiguration() {
        return this.config;
    }

    /**
     * Fetches incidents within a provided map bounding box.
     *
     * @param options  The settings to apply to the request.
     * @param callback The callback to call when the asynchronous operation completes.
     * @return An ICancellable instance.
     */
    public ICancellable getIncidentsInBox(final IncidentBoxOptions options, final IIncidentsResponseListener callback) {
        // Options are checked before the callback, so when both are null the options error is the
        // one thrown. Nothing is sent when either check fails.
        if (options == null) {
            throw JalterenException.optionsRequired().toSubclass(IncidentsManagerException.class);
        }

        if (callback == null) {
            throw JalterenException.callbackRequired().toSubclass(IncidentsManagerException.class);
        }

        // The query strings are built now, on the calling thread. The success listener below reads
        // options.types only when the response arrives, so a change to the options between call
        // and response alters the road-closure filtering but not the query.
        final RequestBuilderFactory transport = this.transport;
        final GeoPoint corner1 = options.getCorner1();
        final GeoPoint corner2 = options.getCorner2();
        final String typeString = options.typesToString();
        final String sourceString = options.sourcesToString();
        final String severityString = options.severitiesToString();
        // Options.flags defaults to 65535 (0xFFFF), the IncidentOutputFields.ALL mask, so an
        // untouched options object requests "All".
        final String requestedInfoMask = getIncidentOutputFieldsString(options.flags);

        // The endpoint is the MOSI v2 fallback URL and the region is the midpoint of the two
        // corners. The corners go in as GeoPoint objects, whereas getXDIncidentsInBox converts
        // them with toQueryParam.
        return transport.createBuilder(LegacyIncidentsResponse.class,
                new Response.Listener() {
                    @Override
                    public final void onResponse(final Object response) {
                        final LegacyIncidentsResponse r = (LegacyIncidentsResponse) response;
                        // The result is copied into a LinkedList, so removeRoadClosures deletes
                        // items from this copy through its iterator and leaves the response's own
                        // list as it was.
                        final List<Incident> result = new LinkedList<Incident>(r.getResult());

                        // Drop road closures unless the road closure type (0x40) was requested
                        if ((options.types & 0x40) != 0x40) {
                            // For example, types = 0x03 gives 0x03 & 0x40 = 0, so closures are
                            // removed. The default ALL mask 0xFFFF contains 0x40, so closures are
                            // kept.
                            removeRoadClosures(result);
                        }

                        // The caller gets a read-only view and cannot add to or remove from the
                        // filtered list.
                        callback.onResult(CollectionUtils.asReadOnlyList(result));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(final VolleyError error) {
                        // Network and parse failures reach the caller as an Error whose cause is
                        // the VolleyError.
                        callback.onError(new Error(error));
                    }
                })
                .setApiName("IncidentsInBox")
                .setEndpoint(DefaultEndpointConfig.getInstance().getMosiV2FallbackUrl())
                .setRegion(GeoUtils.getCenter(corner1, corner2))
                .setParameter("corner1", corner1)
                .setParameter("corner2", corner2)
                .setParameter("incidenttype", typeString)
                .setParameter("incidentsource", sourceString)
                .setParameter("severity", severityString)
                .setParameter("incidentoutputfields", requestedInfoMask)
                .build()
                .execute();
    }

    /**
     * Reviews an incident.
     *
     * @param options  The settings to apply to the request.
     * @param callback The callback to call when the asynchronous operation completes.
     * @return An ICancellable instance.
     */
    public ICancellable reviewIncident(final IncidentReviewOptions options, final IIncidentReviewListener callback) {
        // Same checks and order as getIncidentsInBox. The id and version inside the options were
        // already range-checked by their setters.
        if (options == null) {
            throw JalterenException.optionsRequired().toSubclass(IncidentsManagerException.class);
        }

        if (callback == null) {
            throw JalterenException.callbackRequired().toSubclass(IncidentsManagerException.class);
        }

        final RequestBuilderFactory transport = this.transport;
        final Long id = options.getId();
        final Integer version = options.getVersion();
        // The getter returns a primitive boolean, which is boxed here and unboxed again in the
        // apiName choice below.
        final Boolean confirmed = options.getConfirmed();
        final Response.Listener successCallback = new Response.Listener() {
            @Override
            public final void onResponse(final Object response) {
                // Any successful response counts as success. The body, parsed as
                // JsonRestEntityBase, is ignored.
                callback.onResult(true);
            }
        };
        final Response.ErrorListener errorCallback = new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(final VolleyError error) {
                callback.onError(new Error(error));
            }
        };
        // The confirmed flag is never sent as a parameter. It only selects the API name: true, the
        // default, confirms the incident and false reports it cleared.
        final String apiName = confirmed ? "ConfirmIncident" : "ConfirmIncidentCleared";

        // Only the incident id and version are sent, against the same fallback endpoint that
        // getIncidentsInBox uses.
        return transport.createBuilder(JsonRestEntityBase.class, successCallback, errorCallback)
                .setApiName(apiName)
                .setEndpoint(DefaultEndpointConfig.getInstance().getMosiV2FallbackUrl())
                .setParameter("incidentid", id)
                .setParameter("incidentversion", version)
                .build()
                .execute();
    }

    /**
     * Fetches all real-time XD segment incident data available for a provided map bounding box.
     *
     * @param options  The settings to apply to the request.
     * @param callback The callback to call when the asynchronous operation completes.
     * @return An ICancellable instance.
     */
    public ICancellable getXDIncidentsInBox(final XDIncidentOptionsInBox options, final IXDIncidentResponseListener callback) {
        if (options == null) {
            throw JalterenException.optionsRequired().toSubclass(IncidentsManagerException.class);
        }

        if (callback == null) {
            throw JalterenException.callbackRequired().toSubclass(IncidentsManagerException.class);
        }

        final RequestBuilderFactory transport = this.transport;
        final GeoPoint corner1 = options.getCorner1();
        final GeoPoint corner2 = options.getCorner2();
        // The mask uses the XD bit layout of IncidentTypeFlags, which differs from the legacy bits
        // that typesToString reads.
        final Flags incidentTypeFlags = new Flags(options.incidentTypes);
        // Several flags map onto the same category, so the set collapses duplicates. ACCIDENT plus
        // HAZARD adds "Incidents" once and "Hazard" once. HashSet has no fixed iteration order, so
        // the order of categories in the joined string is unspecified.
        final Set<String> incidentTypes = new HashSet<String>();
        // When the mask reports ALL as on, every category below is added, whatever the other bits
        // hold.
        final boolean incidentTypeFilterAll = incidentTypeFlags.isOn(IncidentTypeFlags.ALL);
        // Road and lane closures have no server category of their own. Requesting either asks for
        // the three categories they can arrive in, and the response filter then picks the closures
        // out by event code.
        if (incidentTypeFlags.isOn(IncidentTypeFlags.ROAD_CLOSURE) || incidentTypeFlags.isOn(IncidentTypeFlags.LANE_CLOSURE) || incidentTypeFilterAll) {
            incidentTypes.add("Construction");
            incidentTypes.add("Incidents");
            incidentTypes.add("Flow");
        }
        if (incidentTypeFlags.isOn(IncidentTypeFlags.ACCIDENT) || incidentTypeFilterAll) {
            incidentTypes.add("Incidents");
        }
        if (incidentTypeFlags.isOn(IncidentTypeFlags.CONSTRUCTION) || incidentTypeFilterAll) {
            incidentTypes.add("Construction");
        }
        if (incidentTypeFlags.isOn(IncidentTypeFlags.EVENT) || incidentTypeFilterAll) {
            incidentTypes.add("Events");
        }
        if (incidentTypeFlags.isOn(IncidentTypeFlags.POLICE) || incidentTypeFilterAll) {
            incidentTypes.add("Police");
        }
        if (incidentTypeFlags.isOn(IncidentTypeFlags.CONGESTION) || incidentTypeFilterAll) {
            incidentTypes.add("Flow");
        }
        if (incidentTypeFlags.isOn(IncidentTypeFlags.WEATHER) || incidentTypeFilterAll) {
            incidentTypes.add("Weather");
        }
        if (incidentTypeFlags.isOn(IncidentTypeFlags.HAZARD) || incidentTypeFilterAll) {
            incidentTypes.add("Incidents");
            incidentTypes.add("Hazard");
        }
        final String incidentTypesStr = TextUtils.join(",", incidentTypes);
        // IncidentSource.toString returns the wire value, for example "All" for the default
        // source.
        final String sourceString = options.source.toString();
        final String severityString = TextUtils.join(",", options.severities);
        // Join writes each field's wire name in the LinkedHashSet's insertion order. The defaults
        // give
        // "ID,Version,Type,Severity,EventCode,LatLong,Impacting,StartTime,EndTime,ShortDescription,FullDescription".
        final String requestedInfoMask = TextUtils.join(",", new ArrayList<XDIncidentOptionsBase.IncidentOutputField>(options.outputFields));
        // Units go out as the enum's ordinal, so reordering the constants of UserPreferences.Unit
        // changes the number sent.
        final String unitString = Integer.toString(options.units.ordinal());
        // Each extra is written through its own toString. The set starts empty and none of the
        // shown code adds to it.
        final String locRefMethodString = TextUtils.join(",", options.extras);
        final String statusString = options.status.toString();
        // A locale set on the options wins. Otherwise the user's preferred locale from
        // UserPreferences is sent as a language tag.
        final Locale locale = options.locale != null ? options.locale : UserPreferences.getPreferredLocale();

        // Unlike the legacy call, this one sets no API name. The operation is named by the action
        // parameter, and the response is requested as JSON from the gateway URL.
        return transport.createBuilder(GetXDIncidentResponse.class,
                new Response.Listener() {
                    @Override
                    public final void onResponse(final Object response) {
                        final GetXDIncidentResponse r = (GetXDIncidentResponse) response;
                        // When the response has no result the caller still gets a successful
                        // callback, carrying an empty list rather than an error.
                        if (r.getResult() != null) {
                            final List<XDIncident> incidents = r.getResult().getXDIncidents();
                            final List<XDIncident> filteredResult =
                                    CollectionUtils.filter(incidents,
                                            new CollectionUtils.IPredicate<XDIncident>() {
                                                // These fields are initialised once, when the
                                                // predicate is created for this response, so the
                                                // config code sets and the options' type mask are
                                                // read once per response, not once per item.
                                                final Set<Integer> roadClosureCodes = IncidentsManager.this.config.getRoadClosureCodes();
                                                final Set<Integer> laneClosureCodes = IncidentsManager.this.config.getLaneClosureCodes();
                                                final Set<Integer> accidentCodes = IncidentsManager.this.config.getAccidentCodes();
                                                final Flags flags = new Flags(options.incidentTypes);

                                                @Override
                                                public final boolean apply(final XDIncident value) {
                                                    final boolean all = flags.isOn(IncidentTypeFlags.ALL);
                                                    final Incident.IncidentType type = value.getType();
                                                    // Each set check is true when the incident's event
                                                    // codes share at least one value with that config
                                                    // set.
                                                    final List<Integer> codes = value.getJalterenEventCodes();
                                                    final boolean containsRoadClosureCode = !Collections.disjoint(this.roadClosureCodes, codes);
                                                    final boolean containsLaneClosureCode = !Collections.disjoint(this.laneClosureCodes, codes);
                                                    final boolean containsAccidentCode = !Collections.disjoint(this.accidentCodes, codes);

                                                    // Road-closure codes take precedence. An item whose
                                                    // codes are in both the road and the lane sets
                                                    // becomes ROAD_CLOSURE. The setType calls change the
                                                    // incident objects in place, and this runs even when
                                                    // ALL is requested.
                                                    if (containsRoadClosureCode) {
                                                        value.setType(Incident.IncidentType.ROAD_CLOSURE);
                                                    } else if (containsLaneClosureCode) {
                                                        value.setType(Incident.IncidentType.LANE_CLOSURE);
                                                    } else if (type == Incident.IncidentType.ACCIDENT) {
                                                        // Only items that arrive as ACCIDENT are examined
                                                        // here. Such an item stays ACCIDENT if one of its
                                                        // codes is an accident code or isUgi() is true, and
                                                        // otherwise becomes HAZARD. So with only the HAZARD
                                                        // flag set, an ACCIDENT with no accident code and
                                                        // isUgi() false is kept as a HAZARD.
                                                        if (!containsAccidentCode && !value.isUgi()) {
                                                            value.setType(Incident.IncidentType.HAZARD);
                                                        } else {
                                                            value.setType(Incident.IncidentType.ACCIDENT);
                                                        }
                                                    }

                                                    boolean result = true;
                                                    // With ALL every item passes. Otherwise an item
                                                    // stays only when its type after reclassification
                                                    // matches one of the requested flags; weather has
                                                    // no type of its own, so it arrives as UNKNOWN.
                                                    if (!all) {
                                                        final Incident.IncidentType updatedType = value.getType();
                                                        // Each term pairs one requested flag with the type
                                                        // the item has after reclassification. For a mask of
                                                        // ACCIDENT|WEATHER (0x18), an ACCIDENT item and an
                                                        // UNKNOWN item pass, while a CONGESTION item is
                                                        // dropped.
                                                        result = (flags.isOn(IncidentTypeFlags.ROAD_CLOSURE) && updatedType == Incident.IncidentType.ROAD_CLOSURE)
                                                                || (flags.isOn(IncidentTypeFlags.LANE_CLOSURE) && updatedType == Incident.IncidentType.LANE_CLOSURE)
                                                                || (flags.isOn(IncidentTypeFlags.ACCIDENT) && updatedType == Incident.IncidentType.ACCIDENT)
                                                                || (flags.isOn(IncidentTypeFlags.CONGESTION) && updatedType == Incident.IncidentType.CONGESTION)
                                                                || (flags.isOn(IncidentTypeFlags.CONSTRUCTION) && updatedType == Incident.IncidentType.CONSTRUCTION && !containsRoadClosureCode && !containsLaneClosureCode)
                                                                || (flags.isOn(IncidentTypeFlags.EVENT) && updatedType == Incident.IncidentType.EVENT)
                                                                || (flags.isOn(IncidentTypeFlags.HAZARD) && updatedType == Incident.IncidentType.HAZARD)
                                                                || (flags.isOn(IncidentTypeFlags.POLICE) && updatedType == Incident.IncidentType.POLICE)
                                                                || (flags.isOn(IncidentTypeFlags.WEATHER) && updatedType == Incident.IncidentType.UNKNOWN);
                                                    }
                                                    return result;
                                                }
                                            });

                            // The filtered list is wrapped read-only before it is handed to the
                            // caller, as in getIncidentsInBox.
                            callback.onResult(CollectionUtils.asReadOnlyList(filteredResult));
                        } else {
                            callback.onResult(Collections.<XDIncident>emptyList());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(final VolleyError error) {
                        // Failures are wrapped the same way as in the other two request methods.
                        callback.onError(new Error(error));
                    }
                })
                .setEndpoint(DefaultEndpointConfig.getInstance().getCslGatewayUrl())
                .setRegion(GeoUtils.getCenter(corner1, corner2))
                .setParameter("action", "Mobile.XDIncidents.Box")
                .setParameter("corner1", corner1.toQueryParam())
                .setParameter("corner2", corner2.toQueryParam())
                .setParameter("incidenttype", incidentTypesStr)
                .setParameter("incidentsource", sourceString)
                .setParameter("severity", severityString)
                .setParameter("incidentoutputfields", requestedInfoMask)
                .setParameter("units", unitString)
                .setParameter("locrefmethod", locRefMethodString)
                .setParameter("status", statusString)
                .setParameter("format", "json")
                .setParameter("locale", LocaleUtils.getLanguageTag(locale))
                .build()
                .execute();
    }

    /**
     * The static block adds this class's texts to the message map inherited from
     * JalterenException, keyed by codes 7000 to 7009. The setters in this file throw 7001, 7002,
     * 7005 and 7006.
     */
    public static final class IncidentsManagerException extends JalterenException {
        static {
            messages.put(7000, "Invalid incident severity value.");
            messages.put(7001, "Invalid corner 1 parameter value.");
            messages.put(7002, "Invalid corner 2 parameter value.");
            messages.put(7003, "Invalid center parameter value.");
            messages.put(7004, "Invalid radius value.");
            messages.put(7005, "Invalid incident id. Value must be greater than 0.");
            messages.put(7006, "Invalid incident version. Value must be greater or equal 1.");
            messages.put(7007, "Required incident report parameters are missing.");
            messages.put(7008, "Invalid current location (null or contains invalid data).");
            messages.put(7009, "Invalid incident ids list. Value must be greater than 0.");
        }

        /**
         * Both constructors are package-private, so code outside the package receives these
         * exceptions but does not create them.
         */
        IncidentsManagerException(final int errorCode) {
            super(errorCode);
        }

        IncidentsManagerException(final String errorMessage, final int errorCode) {
            super(errorMessage, errorCode);
        }
    }

    /**
     * Holds the incident id and version shared by options that act on a single incident. Both are
     * validated on every set.
     */
    abstract static class IncidentModifyOptions {
        private Long id;
        private Integer version;

        public final Long getId() {
            return this.id;
        }

        /**
         * The parameter is a boxed Long, so a null argument fails with a NullPointerException
         * during unboxing, before the range check is reached.
         */
        public IncidentModifyOptions setId(final Long value) {
            // Ids below 1 throw 7005. The constructor of IncidentReviewOptions calls this setter,
            // so such options are never built.
            if (value <= 0) {
                throw new IncidentsManagerException(7005);
            }
            this.id = value;
            return this;
        }

        public final Integer getVersion() {
            return this.version;
        }

        /**
         * Zero and negative values throw 7006, so the smallest accepted version is 1. A null
         * argument fails on unboxing, as in setId.
         */
        public IncidentModifyOptions setVersion(final Integer value) {
            if (value <= 0) {
                throw new IncidentsManagerException(7006);
            }
            this.version = value;
            return this;
        }
    }

    /**
     * Adds the confirmed flag, which reviewIncident uses only to choose the API name.
     */
    public static final class IncidentReviewOptions extends IncidentModifyOptions {
        private boolean confirmed;

        /**
         * The id and version pass through the validating setters, so an id below 1 or a version
         * below 1 makes construction throw. Confirmed starts as true.
         */
        public IncidentReviewOptions(final long id, final int version) {
            this.setId(id);
            this.setVersion(version);
            this.confirmed = true;
        }

        /**
         * Overridden only to narrow the return type, so chained calls keep IncidentReviewOptions.
         * Validation stays in the superclass.
         */
        @Override
        public final IncidentReviewOptions setId(final Long value) {
            super.setId(value);
            return this;
        }

        @Override
        public final IncidentReviewOptions setVersion(final Integer value) {
            super.setVersion(value);
            return this;
        }

        public final boolean getConfirmed() {
            return this.confirmed;
        }

        /**
         * Setting false makes reviewIncident send ConfirmIncidentCleared instead of
         * ConfirmIncident.
         */
        public final IncidentReviewOptions setConfirmed(final boolean value) {
            this.confirmed = value;
            return this;
        }

        @Override
        public final String toString() {
            // For id 42, version 3 and the default flag this gives IncidentReviewOptions =
            // {incidentId: "42", incidentVersion: "3", confirmed: "true"}.
            return this.getClass().getSimpleName() + ""
                    + " = {"
                    + "incidentId: " + '\"' + this.getId() + '\"'
                    + ", incidentVersion: " + '\"' + this.getVersion() + '\"'
                    + ", confirmed: " + '\"' + this.getConfirmed() + '\"'
                    + '}';
        }
    }

    /**
     * T is the concrete subclass, so that setIncidentType can return it for chaining through an
     * unchecked cast. The fields hold raw bitmasks that the ToString methods turn into query
     * strings.
     */
    abstract static class IncidentOptions<T> {

        /**
         * Legacy type bits, read by typesToString and by the road-closure check in
         * getIncidentsInBox.
         */
        int types;
        /**
         * Source bits. Only 0x01 and 0x02 have names, and 0xFF in the low byte means all sources.
         */
        int sources;
        /**
         * Output-field mask for getIncidentOutputFieldsString. 65535 equals
         * IncidentOutputFields.ALL.
         */
        int flags = 65535;
        private Integer[] severities;
        private final UserPreferences.Unit units;

        /**
         * Types, sources and severities start from the config defaults. Units are read from user
         * preferences once, at construction.
         */
        IncidentOptions(final IncidentsConfig config) {
            this.types = config.getDefaultTypes();
            this.sources = config.getDefaultSources();
            this.severities = parseSeverities(config);
            this.units = UserPreferences.getSettingUnits();
        }

        /**
         * Splits the config's default severities on commas. "1,x,3" gives [1, null, 3], because an
         * entry that fails to parse leaves its slot null rather than shrinking the array. A null
         * or empty setting gives null, and so does "," alone, because split drops trailing empty
         * strings and returns an empty array.
         */
        private static Integer[] parseSeverities(final IncidentsConfig config) {
            final String incidentSeverities = config.getDefaultSeverities();

            Integer[] result = null;

            if (!TextUtils.isEmpty(incidentSeverities)) {
                String[] split = incidentSeverities.split(",");

                if (split.length != 0) {
                    result = new Integer[split.length];

                    for (int i = 0, size = split.length; i < size; i++) {
                        Integer tmp = ValueConverter.tryParseInt(split[i]);
                        if (tmp != null) {
                            result[i] = tmp;
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Stores the raw bitmask without validation. Bits that typesToString does not know are
         * ignored when the query is built.
         */
        public T setIncidentType(final int types) {
            this.types = types;
            return (T) this;
        }

        /**
         * Null when no default severities were parsed. Otherwise the array is joined in its stored
         * order, for example "1,3".
         */
        final String severitiesToString() {
            return this.severities == null ? null : TextUtils.join(",", this.severities);
        }

        /**
         * When ALL is not reported, names are added in this order, which is not strictly bit
         * order: 0x10 comes before 0x08. So 0x18 gives "police,congestion" and 0x05 gives
         * "incident,events".
         */
        final String typesToString() {
            final Flags mask = new Flags(this.types);

            if (mask.isOn(IncidentTypeFlags.ALL)) {
                return "all";
            }

            final List<String> typesStrings = new LinkedList<String>();

            // These request bits differ from the XD incident type flags.
            if (mask.isOn(0x01)) {
                typesStrings.add("incident");
            }

            if (mask.isOn(0x02)) {
                typesStrings.add("construction");
            }

            if (mask.isOn(0x04)) {
                typesStrings.add("events");
            }

            if (mask.isOn(0x10)) {
                typesStrings.add("police");
            }

            if (mask.isOn(0x08)) {
                typesStrings.add("congestion");
            }

            if (mask.isOn(0x20)) {
                typesStrings.add("hazard");
            }

            if (mask.isOn(0x40)) {
                typesStrings.add("roadclosure");
            }

            return TextUtils.join(",", typesStrings);
        }

        final String sourcesToString() {
            // Only all eight low bits together mean "All". A value of 0x03 instead gives
            // "inrixonly,community", and other bits in the low byte add no name.
            if ((this.sources & 0xFF) == 0xFF) {
                return "All";
            }

            final List<String> sourcesStrings = new LinkedList<String>();

            if ((this.sources & 0x01) == 0x01) {
                sourcesStrings.add("inrixonly");
            }

            if ((this.sources & 0x02) == 0x02) {
                sourcesStrings.add("community");
            }

            return TextUtils.join(",", sourcesStrings);
        }
    }

    /**
     * The corners are validated on construction and on every set. Types, sources and severities
     * come from the IncidentOptions defaults.
     */
    public static final class IncidentBoxOptions extends IncidentOptions<IncidentBoxOptions> {
        private GeoPoint corner1;
        private GeoPoint corner2;

        public IncidentBoxOptions(final GeoPoint corner1, final GeoPoint corner2) {
            // Reads the incidents config from JalterenCore, so JalterenCore must be configured
            // before these options are created.
            this(corner1, corner2, JalterenCore.getConfiguration().getIncidentsConfig());
        }

        /**
         * The superclass constructor fills the defaults first, then each corner passes its
         * validating setter.
         */
        private IncidentBoxOptions(final GeoPoint corner1, final GeoPoint corner2, final IncidentsConfig config) {
            super(config);
            this.setCorner1(corner1);
            this.setCorner2(corner2);
        }

        public final GeoPoint getCorner1() {
            return this.corner1;
        }

        /**
         * GeoPoint.isValid decides what is accepted. A rejected corner throws 7001, and the stored
         * corner is left as it was.
         */
        public final IncidentBoxOptions setCorner1(final GeoPoint value) {
            if (!GeoPoint.isValid(value)) {
                throw new IncidentsManagerException(7001);
            }
            this.corner1 = value;
            return this;
        }

        public final GeoPoint getCorner2() {
            return this.corner2;
        }

        /**
         * Same rule as setCorner1, with error code 7002.
         */
        public final IncidentBoxOptions setCorner2(final GeoPoint value) {
            if (!GeoPoint.isValid(value)) {
                throw new IncidentsManagerException(7002);
            }
            this.corner2 = value;
            return this;
        }

        /**
         * Only the two corners are compared, so two options with the same box but different types,
         * sources or severities are equal.
         */
        @Override
        public final boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final IncidentBoxOptions that = (IncidentBoxOptions) o;

            if (this.corner1 != null ? !this.corner1.equals(that.corner1) : that.corner1 != null) {
                return false;
            }
            return !(this.corner2 != null ? !this.corner2.equals(that.corner2) : that.corner2 != null);

        }

        /**
         * Built from the same two corners as equals, so equal options always have equal hash
         * codes.
         */
        @Override
        public final int hashCode() {
            int result = this.corner1 != null ? this.corner1.hashCode() : 0;
            result = 31 * result + (this.corner2 != null ? this.corner2.hashCode() : 0);
            return result;
        }

        @Override
        public final String toString() {
            // Shows each mask both as its raw number and as the query string built from it, which
            // helps check what a request will send.
            return this.getClass().getSimpleName() + ""
                    + " = {"
                    + "incidentType: " + '\"' + this.types + '\"'
                    + ", incidentTypeString: " + '\"' + this.typesToString() + '\"'
                    + ", incidentSource: " + '\"' + this.sources + '\"'
                    + ", incidentSourceString: " + '\"' + this.sourcesToString() + '\"'
                    + ", severity: " + '\"' + this.severitiesToString() + '\"'
                    + ", corner1: " + '\"' + this.corner1 + '\"'
                    + ", corner2: " + '\"' + this.corner2 + '\"'
                    + '}';
        }
    }

    /**
     * An object representing XD incidents options.
     */
    public static final class XDIncidentOptionsInBox extends XDIncidentOptionsBase<XDIncidentOptionsInBox> {

        /**
         * Bounding-box corners for getXDIncidentsInBox, sent through GeoPoint.toQueryParam.
         */
        private GeoPoint corner1;
        private GeoPoint corner2;

        /**
         * Creates an XDIncidentOptionsInBox instance that defines a bounding box.
         *
         * @param corner1 The first corner of the bounding box.
         * @param corner2 The second corner of the bounding box.
         */
        public XDIncidentOptionsInBox(final GeoPoint corner1, final GeoPoint corner2) {
            // The base constructor has already set the defaults. An invalid corner throws 7001 or
            // 7002 from its setter, so no instance exists with a rejected corner.
            this.setCorner1(corner1);
            this.setCorner2(corner2);
        }

        public final GeoPoint getCorner1() {
            return this.corner1;
        }

        /**
         * Same validation and error code as IncidentBoxOptions.setCorner1.
         */
        public final XDIncidentOptionsInBox setCorner1(final GeoPoint value) {
            if (!GeoPoint.isValid(value)) {
                throw new IncidentsManagerException(7001);
            }
            this.corner1 = value;
            return this;
        }

        public final GeoPoint getCorner2() {
            return this.corner2;
        }

        public final XDIncidentOptionsInBox setCorner2(final GeoPoint value) {
            if (!GeoPoint.isValid(value)) {
                throw new IncidentsManagerException(7002);
            }
            this.corner2 = value;
            return this;
        }
    }

    /**
     * An object representing base XD incidents options.
     *
     * @param <T> The generic type of the XDIncidentOptionsBase instance.
     */
    abstract static class XDIncidentOptionsBase<T> {
        /**
         * The incident types filter. This is a bitmask of incident type flags.
         */
        int incidentTypes = IncidentTypeFlags.ALL;
        /**
         * The incident sources filter.
         */
        IncidentSource source;
        /**
         * The filtering on incident impact level. Select just one of the impact levels to return incidents only at that level.
         */
        final Set<IncidentSeverity> severities = new LinkedHashSet<IncidentSeverity>();
        /**
         * The mask of info to be included in the response.
         */
        final Set<IncidentOutputField> outputFields = new LinkedHashSet<IncidentOutputField>();
        /**
         * The unit to be used in the response.
         */
        final UserPreferences.Unit units;
        /**
         * The incident status filter.
         */
        IncidentStatus status;
        /**
         * An additional information of XD incidents.
         */
        final Set<Object> extras = new LinkedHashSet<Object>();
        /**
         * The locale to be used in the response. If this property is not set, the preferred locale from the user preferences is used.
         */
        Locale locale;

        /**
         * Defaults: severity ALL, status ALL, source ALL, units from user preferences, and eleven
         * output fields. AREA, RDS, TTS_DESCRIPTION and the ALL field are not among them. The sets
         * are LinkedHashSets, so fields are sent in this insertion order.
         */
        XDIncidentOptionsBase() {
            this.severities.add(IncidentSeverity.ALL);
            this.outputFields.add(IncidentOutputField.ID);
            this.outputFields.add(IncidentOutputField.VERSION);
            this.outputFields.add(IncidentOutputField.TYPE);
            this.outputFields.add(IncidentOutputField.SEVERITY);
            this.outputFields.add(IncidentOutputField.EVENT_CODE);
            this.outputFields.add(IncidentOutputField.LAT_LONG);
            this.outputFields.add(IncidentOutputField.IMPACTING);
            this.outputFields.add(IncidentOutputField.START_TIME);
            this.outputFields.add(IncidentOutputField.END_TIME);
            this.outputFields.add(IncidentOutputField.SHORT_DESCRIPTION);
            this.outputFields.add(IncidentOutputField.FULL_DESCRIPTION);

            this.units = UserPreferences.getSettingUnits();
            this.status = IncidentStatus.ALL;
            this.source = IncidentSource.ALL;
        }

        /**
         * Sets the incident type for which to filter results.
         *
         * @param types The bitmask of incident type flags for which to filter results.
         */
        public final T setIncidentTypes(int types) {
            // The mask uses the IncidentTypeFlags bits. It drives both the categories requested
            // from the server and the filter applied to the response.
            this.incidentTypes = types;
            return (T) this;
        }

        /**
         * Enumeration identifying the status of the incidents to return.
         */
        public enum IncidentStatus {
            /**
             * Returns only those information items that are currently active.
             */
            ACTIVE("Active"),

            /**
             * Returns only those information items that are cleared at a certain point in time.
             */
            CLEARED("Cleared"),

            /**
             * The ones that were valid in the past but obsolete now.
             */
            INACTIVE("Inactive"),

            /**
             * All active, cleared, and inactive incidents.
             */
            ALL("All");

            /**
             * The wire value returned by toString, which getXDIncidentsInBox sends as the status
             * parameter.
             */
            private final String name;

            IncidentStatus(final String name) {
                this.name = name;
            }

            @Override
            public final String toString() {
                return this.name;
            }
        }

        /**
         * Enumeration identifying
         * the source of the incident to return.
         */
        public enum IncidentSource {
            /**
             * All incidents from JALTEREN and the community.
             */
            ALL("All"),

            /**
             * Include only incidents reported by JALTEREN.
             */
            JALTEREN_ONLY("INRIXonly"),

            /**
             * Include only incidents reported by the community.
             */
            COMMUNITY("Community");

            /**
             * The wire value returned by toString, sent as the incidentsource parameter. It can
             * differ in spelling from the constant's name.
             */
            private final String name;

            IncidentSource(final String name) {
                this.name = name;
            }

            @Override
            public final String toString() {
                return this.name;
            }
        }

        /**
         * Filtering on incident impact level. Select just one of the impact levels to return incidents only at that level.
         *
         * @see IncidentsManager#getXDIncidentsInBox(XDIncidentOptionsInBox, IXDIncidentResponseListener)
         */
        public enum IncidentSeverity {
            /**
             * Severity is 0 - minimal impact.
             */
            MINIMAL_IMPACT("0"),

            /**
             * Severity is 1 - low impact.
             */
            LOW_IMPACT("1"),

            /**
             * Severity is 2 - moderate impact.
             */
            MODERATE_IMPACT("2"),

            /**
             * Severity is 3 - high impact.
             */
            HIGH_IMPACT("3"),

            /**
             * Severity is 4 - severe impact.
             */
            SEVERE_IMPACT("4"),

            /**
             * Severity is 0, 1, 2, 3, or 4.
             */
            ALL("");


            /**
             * getName and toString both return this value, and join uses toString when building
             * the severity parameter.
             */
            private final String name;

            IncidentSeverity(final String value) {
                this.name = value;
            }

            public final String getName() {
                return this.name;
            }

            @Override
            public final String toString() {
                return this.name;
            }
        }

        /**
         * Enumeration identifying the value to be included in the response.
         */
        public enum IncidentOutputField {
            /**
             * Include all of the output fields specified.
             */
            ALL("All"),

            /**
             * Include the field ID in the response.
             */
            ID("ID"),

            /**
             * Include the field version in the response.
             */
            VERSION("Version"),

            /**
             * Include the field incidentType in the response.
             */
            TYPE("Type"),

            /**
             * Include the field severity in the response.
             */
            SEVERITY("Severity"),

            /**
             * Include the field event code in the response.
             */
            EVENT_CODE("EventCode"),

            /**
             * Include the field lat and lng in the response.
             */
            LAT_LONG("LatLong"),

            /**
             * Include the field impacting in the response.
             */
            IMPACTING("Impacting"),

            /**
             * Include the field start time in the response.
             */
            START_TIME("StartTime"),

            /**
             * Include the field end time in the response.
             */
            END_TIME("EndTime"),

            /**
             * Include the field area in the response
             */
            AREA("Area"),

            /**
             * Include the field rds in the response
             */
            RDS("Rds"),

            /**
             * Include the field shortDescription in the response.
             */
            SHORT_DESCRIPTION("ShortDescription"),

            /**
             * Include the field fullDescription in the response.
             */
            FULL_DESCRIPTION("FullDescription"),

            /**
             * Include the field TTSDescription in the response.
             */
            TTS_DESCRIPTION("TTSDescription");

            /**
             * The wire value returned by toString, which join writes into the incidentoutputfields
             * parameter.
             */
            private final String name;

            IncidentOutputField(final String value) {
                this.name = value;
            }

            @Override
            public final String toString() {
                return this.name;
            }
        }
    }

    /**
     * Bits for the XD type mask. They differ from the legacy bits read by typesToString: 0x08 is
     * ACCIDENT here but congestion there. ALL spans the low 16 bits, so it covers all nine named
     * flags.
     */
    private static final class IncidentTypeFlags {
        static final int ALL = 0xFFFF;
        static final int CONSTRUCTION = 0x01;
        static final int EVENT = 0x02;
        static final int CONGESTION = 0x04;
        static final int ACCIDENT = 0x08;
        static final int WEATHER = 0x10;
        static final int POLICE = 0x20;
        static final int HAZARD = 0x40;
        static final int ROAD_CLOSURE = 0x80;
        static final int LANE_CLOSURE = 0x100;

        private IncidentTypeFlags() {
        }
    }

    /**
     * Bits for the legacy output-field mask, translated by getIncidentOutputFieldsString. Bits
     * 0x4000 and 0x8000 have no names but are part of ALL.
     */
    private static final class IncidentOutputFields {
        static final int ALL = 0xFFFF;
        static final int ID = 0x01;
        static final int VERSION = 0x02;
        static final int TYPE = 0x04;
        static final int SEVERITY = 0x08;
        static final int EVENT_CODE = 0x10;
        static final int LAT_LONG = 0x20;
        static final int IMPACTING = 0x40;
        static final int START_TIME = 0x80;
        static final int END_TIME = 0x100;
        static final int DELAY_IMPACT = 0x200;
        static final int PARAMETERIZED_DESCRIPTION = 0x400;
        static final int SHORT_DESCRIPTION = 0x800;
        static final int FULL_DESCRIPTION = 0x1000;
        static final int HEAD_TAIL = 0x2000;

        private IncidentOutputFields() {
        }
    }

    /**
     * Removes items in place through the list iterator, so the list must support removal.
     * getIncidentsInBox passes it a fresh LinkedList. An incident counts as a road closure by its
     * event code alone, through IncidentUtils.isRoadClosure.
     */
    protected static void removeRoadClosures(final List<Incident> incidents) {
        // An empty list is returned unchanged without creating an iterator.
        if (!incidents.isEmpty()) {
            ListIterator<Incident> iterator = incidents.listIterator();

            while (iterator.hasNext()) {
                Incident incident = iterator.next();

                if (IncidentUtils.isRoadClosure(incident.getEventCode())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Turns the legacy output-field mask into the comma-separated names the server expects. For
     * example, 0x803 (ID, Version, ShortDescription) gives "ID,Version,ShortDescription".
     */
    private String getIncidentOutputFieldsString(final int mask) {
        String infoToReturn;
        final Flags requestedInfoMask = new Flags(mask);

        // When ALL is reported, the single value "All" replaces the per-field list.
        if (requestedInfoMask.isOn(IncidentOutputFields.ALL)) {
            infoToReturn = "All";
        } else {
            // Names are appended in ascending bit order, from ID (0x01) up to HeadTail (0x2000).
            final List<String> fields = new ArrayList<String>();

            if (requestedInfoMask.isOn(IncidentOutputFields.ID)) {
                fields.add("ID");
            }
            if (requestedInfoMask.isOn(IncidentOutputFields.VERSION)) {
                fields.add("Version");
            }
            if (requestedInfoMask.isOn(IncidentOutputFields.TYPE)) {
                fields.add("Type");
            }
            if (requestedInfoMask.isOn(IncidentOutputFields.SEVERITY)) {
                fields.add("Severity");
            }
            if (requestedInfoMask.isOn(IncidentOutputFields.EVENT_CODE)) {
                fields.add("EventCode");
            }
            if (requestedInfoMask.isOn(IncidentOutputFields.LAT_LONG)) {
                fields.add("LatLong");
            }
            if (requestedInfoMask.isOn(IncidentOutputFields.IMPACTING)) {
                fields.add("Impacting");
            }
            if (requestedInfoMask.isOn(IncidentOutputFields.START_TIME)) {
                fields.add("StartTime");
            }
            if (requestedInfoMask.isOn(IncidentOutputFields.END_TIME)) {
                fields.add("EndTime");
            }
            if (requestedInfoMask.isOn(IncidentOutputFields.DELAY_IMPACT)) {
                fields.add("DelayImpact");
            }
            if (requestedInfoMask.isOn(IncidentOutputFields.PARAMETERIZED_DESCRIPTION)) {
                fields.add("ParameterizedDescription");
            }
            if (requestedInfoMask.isOn(IncidentOutputFields.SHORT_DESCRIPTION)) {
                fields.add("ShortDescription");
            }
            if (requestedInfoMask.isOn(IncidentOutputFields.FULL_DESCRIPTION)) {
                fields.add("FullDescription");
            }
            if (requestedInfoMask.isOn(IncidentOutputFields.HEAD_TAIL)) {
                fields.add("HeadTail");
            }
            infoToReturn = TextUtils.join(",", fields);
        }

        return infoToReturn;
    }
}
