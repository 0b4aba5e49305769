/*
 * Holds a response whose result object carries the incident list under the "XDIncidents" key. The
 * field has no default, so the getter returns null when that key is absent.
 */
package com.jalteren.sdk.model.response;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.model.XDIncident;

import java.util.List;

public class GetXDIncidentResponse extends JsonRestEntityBase<GetXDIncidentResponse.XDIncidents> {
    public class XDIncidents {
        @SerializedName("XDIncidents")
        private List<XDIncident> xdIncidents;

        public List<XDIncident> getXDIncidents() {
            return xdIncidents;
        }
    }
}
