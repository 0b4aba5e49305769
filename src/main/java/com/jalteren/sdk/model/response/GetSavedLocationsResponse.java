/*
 * Wraps saved locations from the service and replaces a missing result with an empty ArrayList the
 * first time it is read.
 */
package com.jalteren.sdk.model.response;

import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.model.SavedLocation;

import java.util.ArrayList;
import java.util.List;

public class GetSavedLocationsResponse extends JsonRestEntityBase<List<SavedLocation>> {
	@Override public List<SavedLocation> getResult() {
		if(super.getResult() == null) {
			super.result = new ArrayList<SavedLocation>();
		}
		return super.getResult();
	}
}
