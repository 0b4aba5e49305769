/*
 * Typed response whose result is a single ParkingInfo, with no added behaviour.
 */
package com.jalteren.sdk.model.response;

import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.model.ParkingInfo;

public class ParkingInfoResponse extends JsonRestEntityBase<ParkingInfo> {
}
