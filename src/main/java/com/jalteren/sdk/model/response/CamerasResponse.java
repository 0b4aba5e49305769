/*
 * Wraps the camera list from the service and replaces a missing result with an empty list when it
 * is first read.
 */
package com.jalteren.sdk.model.response;

import com.jalteren.sdk.model.Camera;
import com.jalteren.sdk.model.JsonRestEntityBase;

import java.util.ArrayList;
import java.util.List;

public class CamerasResponse extends JsonRestEntityBase<List<Camera>> {
	@Override public List<Camera> getResult() {
		if(super.getResult() == null) {
			super.result = new ArrayList<Camera>();
		}
		return super.getResult();
	}
}
