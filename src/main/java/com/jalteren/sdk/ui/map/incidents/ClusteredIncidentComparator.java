/*
 * Orders clustered incidents by applying the default Incident comparator from IncidentUtils to
 * their wrapped models; the coalesced icon generator uses it to sort cluster members before
 * stacking them.
 */
package com.jalteren.sdk.ui.map.incidents;

import com.jalteren.sdk.IncidentUtils;
import com.jalteren.sdk.model.Incident;

import java.util.Comparator;

public class ClusteredIncidentComparator implements Comparator<ClusteredIncident> {
    private final Comparator<Incident> defaultComparator = IncidentUtils.getDefaultComparator();

    @Override
    public int compare(ClusteredIncident lhs, ClusteredIncident rhs) {
        return defaultComparator.compare(lhs.getModel(), rhs.getModel());
    }
}
