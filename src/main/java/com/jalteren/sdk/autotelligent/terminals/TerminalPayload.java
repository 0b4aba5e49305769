/*
 * An immutable Gson-mapped upload body that pairs raw point strings with ArrivalPoint terminals
 * and identifying fields for version, sensor, user, app, platform and build. equals compares all
 * eight fields, and hashCode combines them in the same order with the multiplier 31, so equal
 * payloads hash alike; lists compare element by element in order, using ArrivalPoint.equals for
 * terminals. Both methods dereference every field, so all eight must be non-null.
 */
package com.jalteren.sdk.autotelligent.terminals;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class TerminalPayload
{
	@SerializedName("version")
	private final String version;

	@SerializedName("rawpoints")
	private final List<String> rawPoints;

	@SerializedName("rawterminals")
	private final List<ArrivalPoint> rawTerminals;

	@SerializedName("sensorId")
	private final String sensorId;

	@SerializedName("userId")
	private final String userId;

	@SerializedName("appId")
	private final String appId;

	@SerializedName("platform")
	private final String platform;

	@SerializedName("build")
	private final String build;

	/**
	 * The lists are stored as given, not copied, so later changes made through the caller's
	 * references alter this payload, its equality and its hash.
	 */
	public TerminalPayload(
			String version,
			List<String> rawPoints,
			List<ArrivalPoint> rawTerminals,
			String sensorId,
			String userId,
			String appId,
			String platform,
			String build)
	{
		super();

		this.version = version;
		this.rawPoints = rawPoints;
		this.rawTerminals = rawTerminals;
		this.sensorId = sensorId;
		this.userId = userId;
		this.appId = appId;
		this.platform = platform;
		this.build = build;
	}

	@Override
	public final boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		TerminalPayload that = (TerminalPayload) o;

		if (!this.version.equals(that.version))
			return false;
		if (!this.rawPoints.equals(that.rawPoints))
			return false;
		if (!this.rawTerminals.equals(that.rawTerminals))
			return false;
		if (!this.sensorId.equals(that.sensorId))
			return false;
		if (!this.userId.equals(that.userId))
			return false;
		if (!this.appId.equals(that.appId))
			return false;
		if (!this.platform.equals(that.platform))
			return false;
		if (!this.build.equals(that.build))
			return false;

		return true;
	}

	@Override
	public final int hashCode()
	{
		// Each step multiplies the running value by 31 and adds the next field's hash; for
		// example, field hashes 1 and 2 give 1, then 31*1+2 = 33.
		int result = this.version.hashCode();
		result = 31 * result + this.rawPoints.hashCode();
		result = 31 * result + this.rawTerminals.hashCode();
		result = 31 * result + this.sensorId.hashCode();
		result = 31 * result + this.userId.hashCode();
		result = 31 * result + this.appId.hashCode();
		result = 31 * result + this.platform.hashCode();
		result = 31 * result + this.build.hashCode();

		return result;
	}

	@Override
	public final String toString()
	{
		return this.getClass().getSimpleName() +
				" => " +
				"{version = '" + this.version + '\'' +
				", rawPoints = '" + this.rawPoints + '\'' +
				", rawTerminals = " + this.rawTerminals +
				", sensorId = '" + this.sensorId + '\'' +
				", userId = '" + this.userId + '\'' +
				", appId = '" + this.appId + '\'' +
				", platform = '" + this.platform + '\'' +
				", build = '" + this.build + '\'' +
				'}';
	}
}
