package com.jalteren.sdk.model.response;

import com.jalteren.sdk.model.JsonRestEntityBase;

/**
 * Reply to a wrong traffic colour report; only its status is read.
 */
public class PhsResponse extends JsonRestEntityBase<Object> {
}
