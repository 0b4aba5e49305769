/*
 * Provides a road-closure test by event code and a comparator that orders incidents. The
 * comparator puts road closures first, then other non-construction incidents by severity, then
 * constructions, breaking ties by distance. It relies on isRoadClosure for any incident that is
 * not an XDIncident.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.Incident.IncidentSeverity;
import com.jalteren.sdk.model.Incident.IncidentType;
import com.jalteren.sdk.model.XDIncident;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class IncidentUtils {

    private static final Set<IncidentType> eventTypes;
    /**
     * Fixed set of event codes counted as road closures; it is filled once in the static block and
     * only read afterwards.
     */
    private static final HashSet<Integer> roadClosureCodes;

    static{
        eventTypes = new HashSet<>();
        eventTypes.add(IncidentType.EVENT);
        eventTypes.add(IncidentType.CONGESTION);
        eventTypes.add(IncidentType.ACCIDENT);
        eventTypes.add(IncidentType.POLICE);
        eventTypes.add(IncidentType.HAZARD);

        roadClosureCodes = new HashSet<>();
        roadClosureCodes.add(16);
        roadClosureCodes.add(24);
        roadClosureCodes.add(25);
        roadClosureCodes.add(240);
        roadClosureCodes.add(241);
        roadClosureCodes.add(246);
        roadClosureCodes.add(401);
        roadClosureCodes.add(735);
        roadClosureCodes.add(938);
        roadClosureCodes.add(947);
        roadClosureCodes.add(957);
    }

    /**
     * A null code is never a closure; the boxed Integer is matched by value through the set.
     */
    public static boolean isRoadClosure(Integer code){
        return code != null && roadClosureCodes.contains(code);
    }

    public static Comparator<Incident> getDefaultComparator(){
        return new Comparator<Incident>()
        {
            @Override
            public final int compare(Incident o1, Incident o2)
            {
                // An XDIncident is judged by its type, and every other incident by whether its
                // event code is in the closure set.
                boolean closure1;
                if (o1 instanceof XDIncident) {
                    closure1 = o1.getType() == IncidentType.ROAD_CLOSURE;
                }
                else {
                    closure1 = isRoadClosure(o1.getEventCode());
                }

                boolean closure2;
                if (o2 instanceof XDIncident) {
                    closure2 = o2.getType() == IncidentType.ROAD_CLOSURE;
                }
                else {
                    closure2 = isRoadClosure(o2.getEventCode());
                }

                boolean construction1 = o1.getType() == IncidentType.CONSTRUCTION;
                boolean construction2 = o2.getType() == IncidentType.CONSTRUCTION;

                // Starts at 1 so that the one case not handled below, where o1 is a construction
                // and o2 is neither a closure nor a construction, puts o1 after o2.
                int result = 1;
                if (closure1 && closure2){
                    // The distances are compared directly, so the nearer incident sorts first.
                    result = Double.compare(o1.getDistanceKM(), o2.getDistanceKM());
                }
                else if (closure1){ //o1 is before o2
                    // Any closure sorts ahead of any non-closure regardless of distance, so a
                    // closure 5 km away comes before a construction 1 km away.
                    result = -1;
                }
                else if (closure2){ // o1 after o2
                    result = 1;
                }
                else{
                    if (construction1 && construction2){
                        result = Double.compare(o1.getDistanceKM(), o2.getDistanceKM());
                    }
                    else if (closure1 || !construction1){ //o1 is not construction
                        if (closure2 || !construction2){ //neither is construction
                            // The arguments are swapped here, unlike in the distance comparisons,
                            // so severity sorts in the reverse of IncidentSeverity.compare's
                            // order; equal severities fall back to putting the nearer incident
                            // first.
                            result = IncidentSeverity.compare(o2.getSeverity(), o1.getSeverity());
                            if (result == 0) {
                                result = Double.compare(o1.getDistanceKM(), o2.getDistanceKM());
                            }
                        }
                        else{ //o2 is construction
                            result = -1; //o1 is before
                        }
                    }
                }
                return result;
            }
        };
    }
}
