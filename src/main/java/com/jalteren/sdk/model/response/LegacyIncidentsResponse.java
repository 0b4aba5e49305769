/*
 * Wraps the incident list and stores an empty ArrayList as the result when none was parsed, so
 * later reads return that same list.
 */
package com.jalteren.sdk.model.response;

import com.jalteren.sdk.model.EnhancedIncident;
import com.jalteren.sdk.model.JsonRestEntityBase;

import java.util.ArrayList;
import java.util.List;

public class LegacyIncidentsResponse extends JsonRestEntityBase<List<EnhancedIncident>> {
    @Override
    public List<EnhancedIncident> getResult() {
        if (super.getResult() == null) {
            super.result = new ArrayList<EnhancedIncident>();
        }
        return super.getResult();
    }
}
