/*
 * Wraps search location matches and replaces a missing result with an empty LinkedList the first
 * time it is read.
 */
package com.jalteren.sdk.model.response;

import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.model.LocationMatch;

import java.util.LinkedList;
import java.util.List;

public class SearchResponse extends JsonRestEntityBase<List<LocationMatch>> {
	@Override public List<LocationMatch> getResult() {
		if(super.getResult() == null) {
			super.result = new LinkedList<LocationMatch>();
		}
		return super.getResult();
	}
}
