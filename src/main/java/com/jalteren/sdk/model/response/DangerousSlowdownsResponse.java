/*
 * Holds a response whose result object wraps the slowdown list under the "dangerousSlowdowns" key,
 * and exposes that list through getResultAsList.
 */
package com.jalteren.sdk.model.response;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.utils.CollectionUtils;

import java.util.LinkedList;
import java.util.List;

public class DangerousSlowdownsResponse extends JsonRestEntityBase<DangerousSlowdownsResponse.DangerousSlowdownsWrapper> {
	public List<DangerousSlowdown> getResultAsList() {
        // When the response has no result, null goes to asReadOnlyList instead of being
        // dereferenced here.
        return CollectionUtils.asReadOnlyList(super.getResult() == null? null : super.getResult().getDangerousSlowdowns());
    }
	
	public static final class DangerousSlowdownsWrapper {
		/**
		 * Starts as an empty list, so an absent key leaves it empty rather than null.
		 */
		@SerializedName("dangerousSlowdowns") private List<DangerousSlowdown> dangerousSlowdowns = new LinkedList<DangerousSlowdown>();

		DangerousSlowdownsWrapper() {}

		public final List<DangerousSlowdown> getDangerousSlowdowns() {
			return this.dangerousSlowdowns;
		}
	}
}
