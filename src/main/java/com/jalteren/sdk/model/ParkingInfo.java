package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Parking lots and on-street parking blocks in an area. A kind that was not asked for comes back
 * as an empty list.
 */
public class ParkingInfo {
	@SerializedName("parkingLots")
	private List<ParkingLot> parkingLots;

	@SerializedName("parkingBlocks")
	private List<ParkingBlock> parkingBlocks;

	public List<ParkingLot> getParkingLots() {
		if (parkingLots == null) {
			parkingLots = new ArrayList<ParkingLot>();
		}
		return parkingLots;
	}

	public List<ParkingBlock> getParkingBlocks() {
		if (parkingBlocks == null) {
			parkingBlocks = new ArrayList<ParkingBlock>();
		}
		return parkingBlocks;
	}
}
