/*
 * Reads the Incidents section's type, source and severity filters, its refresh and zoom settings,
 * and three sets of integer codes. Each code set is parsed from a comma-separated string the first
 * time its getter is called, then cached on the instance.
 */
package com.jalteren.sdk.config;

import android.text.TextUtils;

import com.jalteren.sdk.IncidentsManager;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.ValueConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"WeakerAccess"})
public class IncidentsConfig extends SdkConfigSection {
    // 0xFFFF sets the low 16 bits (65,535) and 0xFF sets the low 8 bits (255).
    static final int DEFAULT_TYPES = 0xFFFF;
    static final String TYPES_KEY = "DefaultTypes";
    static final int DEFAULT_SOURCES = 0xFF;
    static final String SOURCES_KEY = "DefaultSources";
    static final String DEFAULT_SEVERITIES = IncidentsManager.INCIDENT_SEVERITY_ALL;
    static final String SEVERITIES_KEY = "DefaultSeverities";
    static final int REFRESH_LIST_INTERVAL_DEFAULT = 1000 * 60 * 3;
    static final String REFRESH_LIST_INTERVAL_KEY = "RefreshList";
    static final int DISPLAY_MIN_ZOOM_DEFAULT = 10;
    static final String DISPLAY_MIN_ZOOM_KEY = "DisplayMinZoom";
    static final int DISPLAY_MAX_ZOOM_DEFAULT = 22;
    static final String DISPLAY_MAX_ZOOM_KEY = "DisplayMaxZoom";
    static final String ACCIDENTS_CODES_KEY = "AccidentCodes";
    // Each code list below is a comma-separated string that parseCodes turns into a set; a stored
    // value replaces the whole default list.
    static final String ACCIDENTS_CODES_DEFAULT = "2,3,152,153,154,208,209,210,211,212,213,295,418,615,670,674,708,709,722,771,772,777,780,1010,1011,1166,1225,1494";
    static final String ROAD_CLOSURE_CODES_KEY = "RoadClosureCodes";
    static final String ROAD_CLOSURE_CODES_DEFAULT = "8,223,224,262,263,592,632,669,677,678,704,705,845,848,849,850,1035,1097,1129,1158,1200,1209";
    static final String LANE_CLOSURE_CODES_KEY = "LaneClosureCodes";
    static final String LANE_CLOSURE_CODES_DEFAULT = "9,10,265,620,621,829,830,832,1041,1062,1083,1093,1135,1157,1184,1532";

    // Stay null until their getter first runs. Once set they are never re-read, so a stored change
    // only shows up in a newly built IncidentsConfig.
    private Set<Integer> accidentCodes;
    private Set<Integer> roadClosureCodes;
    private Set<Integer> laneClosureCodes;

    IncidentsConfig(SdkConfigPreferences preferences) {
        super(preferences, "Incidents");
    }

    // Unlike the code sets, these getters go through valueReader on every call.
    public int getDefaultTypes() {
        return valueReader(TYPES_KEY).getIntOrDefault(DEFAULT_TYPES);
    }

    public int getDefaultSources() {
        return valueReader(SOURCES_KEY).getIntOrDefault(DEFAULT_SOURCES);
    }

    public String getDefaultSeverities() {
        return valueReader(SEVERITIES_KEY).getStringOrDefault(DEFAULT_SEVERITIES);
    }

    public long getRefreshListInterval() {
        return valueReader(REFRESH_LIST_INTERVAL_KEY).getLongOrDefault(REFRESH_LIST_INTERVAL_DEFAULT);
    }

    public int getDisplayMinZoomLevel() {
        return valueReader(DISPLAY_MIN_ZOOM_KEY).getIntOrDefault(DISPLAY_MIN_ZOOM_DEFAULT);
    }

    public int getDisplayMaxZoomLevel() {
        return valueReader(DISPLAY_MAX_ZOOM_KEY).getIntOrDefault(DISPLAY_MAX_ZOOM_DEFAULT);
    }

    // An empty parse result is cached as well, because it is non-null.
    public Set<Integer> getAccidentCodes() {
        if (accidentCodes != null) {
            return accidentCodes;
        }
        final String codesStr = valueReader(ACCIDENTS_CODES_KEY).getStringOrDefault(ACCIDENTS_CODES_DEFAULT);
        accidentCodes = parseCodes(codesStr);
        return accidentCodes;
    }

    public Set<Integer> getRoadClosureCodes() {
        if (roadClosureCodes != null) {
            return roadClosureCodes;
        }
        final String codesStr = valueReader(ROAD_CLOSURE_CODES_KEY).getStringOrDefault(ROAD_CLOSURE_CODES_DEFAULT);
        roadClosureCodes = parseCodes(codesStr);
        return roadClosureCodes;
    }

    public Set<Integer> getLaneClosureCodes() {
        if (laneClosureCodes != null) {
            return laneClosureCodes;
        }
        final String codesStr = valueReader(LANE_CLOSURE_CODES_KEY).getStringOrDefault(LANE_CLOSURE_CODES_DEFAULT);
        laneClosureCodes = parseCodes(codesStr);
        return laneClosureCodes;
    }

    // Splits on commas, keeps only non-empty tokens made entirely of digits, converts them with
    // tryParseInt and collects them into a set, so duplicates merge. For example, "2, 3,,7,7,x"
    // yields the tokens "2", " 3", "", "7", "7" and "x", keeps "2", "7" and "7", and returns {2,
    // 7}. The result is unmodifiable.
    private static Set<Integer> parseCodes(String codesStr) {
        // A null or whitespace-only string gives the shared empty set, which is also unmodifiable.
        if (codesStr == null || TextUtils.isEmpty(codesStr.trim())) {
            return Collections.emptySet();
        }
        //noinspection unchecked
        return Collections.unmodifiableSet(new HashSet<>(CollectionUtils.map(
                CollectionUtils.filter(Arrays.asList(codesStr.split(",")),
                                       new CollectionUtils.IPredicate<String>() {
                                           @Override
                                           public boolean apply(String item) {
                                               // Rejects tokens with spaces or signs, so " 3" and
                                               // "-5" are dropped rather than parsed.
                                               return !TextUtils.isEmpty(item) && TextUtils.isDigitsOnly(item);
                                           }
                                       }),
                        new CollectionUtils.IFunction<String, Integer>() {
                            @Override
                            public Integer apply(String item) {
                                // Only tokens that passed the digit filter reach this point.
                                return ValueConverter.tryParseInt(item);
                            }
                        })
        ));
    }
}
