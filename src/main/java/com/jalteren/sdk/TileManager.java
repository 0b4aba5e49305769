package com.jalteren.sdk;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.jalteren.sdk.authentication.AuthenticationProvider;
import com.jalteren.sdk.config.TrafficTilesConfig;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.ZoomLevel;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Traffic tile map implementation.
 * <p/>
 * Status or problem codes.
 * 8000 - Opacity value is out of range. Should be between 0 and 100
 * 8001 - Quad key value cannot be empty
 * 8002 - Invalid quad key digit sequence
 * 8003 - Pen width must be a positive value
 * 8006 - Invalid FRC level
 * 8010 - Invalid zoom level. Must be between 0 and 21.
 * 8013 - Invalid tile X value
 * 8014 - Invalid tile Y value
 * 8015 - Invalid tile start time value
 */
public class TileManager
{
	private static final Logger logger = LoggerFactory.getLogger(TileManager.class);

	private final TrafficTilesConfig trafficTilesConfig;
	private final AuthenticationProvider authenticationProvider;

	/**
	 * @see {@link TileManager#TileManager()}
	 */
	private TileManager(AuthenticationProvider authenticationProvider, TrafficTilesConfig trafficTilesConfig)
	{
		this.authenticationProvider = authenticationProvider;
		this.trafficTilesConfig = trafficTilesConfig;
	}

	/**
	 * Create new instance of the TileManager using default parameters.</br>
	 * This constructor has a package modifier for internal usage.
	 */
	TileManager()
	{
		this(JalterenCore.getAuthenticator(), JalterenCore.getConfiguration().getTrafficTilesConfig());
	}

	/**
	 * Traffic tiles configuration.
	 */
	public TrafficTilesConfig getConfiguration()
	{
		return trafficTilesConfig;
	}

	/**
	 * Checks whether should we show traffic tiles on the map.
	 *
	 * @param zoomLevel - Zoom level to validate.
	 * @return true if we can use traffic tiles at the specified zoom level.
	 */
	public final boolean showTrafficTiles(int zoomLevel)
	{
		// Both bounds are inclusive. With a minimum of 5 and a maximum of 18, zooms 5 and 18
		// return true and zoom 4 returns false.
		return zoomLevel >= trafficTilesConfig.getDisplayMinZoomLevel() && zoomLevel <= trafficTilesConfig.getDisplayMaxZoomLevel();
	}

	/**
	 * Gets tile URL.
	 *
	 * @param x           - X location.
	 * @param y           - Y location.
	 * @param Z           - Zoom level.
	 * @param tileOptions - Tile options.
	 * @return URL (as string).
	 */
	public String getTileUrl(int x, int y, int Z, TileOptions tileOptions)
	{
		// Validate provided X, Y and zoom level
		if (!ZoomLevel.valid(Z))
		{
			throw new TileManagerException(8010);
		}
		// At zoom Z the grid has 2^Z tiles per side, so x and y must lie in 0..2^Z-1. For example,
		// Z=3 allows 0..7.
		if (x < 0 || x > (int) Math.pow(2, Z) - 1)
		{
			throw new TileManagerException(8013);
		}
		if (y < 0 || y > (int) Math.pow(2, Z) - 1)
		{
			throw new TileManagerException(8014);
		}
		// Build quad key.
		StringBuilder quadKey = new StringBuilder();
		// Emits one digit per level, from the highest bit down. A set x bit adds 1 and a set y bit
		// adds 2. For x=3, y=5, Z=3 the bits are 011 and 101, giving "213". At Z=0 the key is
		// empty, so the overload rejects it with 8001.
		for (int i = Z; i > 0; i--)
		{
			char digit = '0';
			int mask = 1 << (i - 1);
			if ((x & mask) != 0)
			{
				digit++;
			}
			if ((y & mask) != 0)
			{
				digit++;
				digit++;
			}
			quadKey.append(digit);
		}

		// Get tile URL by Quad key
		return getTileUrl(quadKey.toString(), tileOptions);
	}

	/**
	 * Gets tile URL by quadKey.
	 *
	 * @param quadKey     - Quad key value;
	 * @param tileOptions - Tile options.
	 * @return URL (as string).
	 */
	public final String getTileUrl(String quadKey, TileOptions tileOptions)
	{
		// Validate quad key
		if (TextUtils.isEmpty(quadKey))
		{
			throw new TileManagerException(8001);
		}

		// Build URL
		Uri.Builder uriBuilder = new Uri.Builder();
		// Without an access token no URL is built and null is returned instead of throwing.
		String token = authenticationProvider.getAccessToken();
		if (!TextUtils.isEmpty(token))
		{
			uriBuilder.encodedPath(DefaultEndpointConfig.getInstance().getTileApiUrl());
			uriBuilder.appendQueryParameter("accessToken", token);
			uriBuilder.appendQueryParameter("opacity", String.valueOf(tileOptions.opacity));
			uriBuilder.appendQueryParameter("penwidth", String.valueOf(tileOptions.penWidth));
			uriBuilder.appendQueryParameter("roadSegmentType", "XDS");
			// -1 marks an unset speed bucket or start time, and that parameter is left out of the
			// query.
			if (tileOptions.speedBucketId != -1)
			{
				uriBuilder.appendQueryParameter("speedbucketid", String.valueOf(tileOptions.speedBucketId));
			}
			if (tileOptions.startTime != -1)
			{
				Date dt = new Date(tileOptions.startTime);
				uriBuilder.appendQueryParameter("starttime", JalterenDateUtils.getStringFromDateUtc(dt));
			}
			String frcLevels = null;
			// A mask with all eight low bits set (the default 255) sends no frclevel filter.
			// Otherwise bits 0x01..0x40 map to levels 1..7, so 0x05 gives "1,3". A mask with none
			// of those seven bits set gives an empty string, and the parameter is omitted too.
			if ((tileOptions.frcLevel & 0xFF) != 0xFF)
			{
				List<String> arFrcLevels = new LinkedList<>();
				if ((tileOptions.frcLevel & 0x01) == 0x01)
				{
					arFrcLevels.add("1");
				}
				if ((tileOptions.frcLevel & 0x02) == 0x02)
				{
					arFrcLevels.add("2");
				}
				if ((tileOptions.frcLevel & 0x04) == 0x04)
				{
					arFrcLevels.add("3");
				}
				if ((tileOptions.frcLevel & 0x08) == 0x08)
				{
					arFrcLevels.add("4");
				}
				if ((tileOptions.frcLevel & 0x10) == 0x10)
				{
					arFrcLevels.add("5");
				}
				if ((tileOptions.frcLevel & 0x20) == 0x20)
				{
					arFrcLevels.add("6");
				}
				if ((tileOptions.frcLevel & 0x40) == 0x40)
				{
					arFrcLevels.add("7");
				}
				frcLevels = TextUtils.join(",", arFrcLevels);
			}
			if (!TextUtils.isEmpty(frcLevels))
			{
				uriBuilder.appendQueryParameter("frclevel", frcLevels);
			}
		} else
		{
			// No access token: no URL can be built
			uriBuilder = null;
		}

		if (uriBuilder != null)
		{
			// The quad key becomes the last path segment. The region parameter carries the tile's
			// north-west corner.
			uriBuilder.appendPath(quadKey);
			GeoPoint region = quadKeyToGeoPoint(quadKey);
			if (region != null)
			{
				uriBuilder.appendQueryParameter("region", region.toQueryParam());
			}
			return uriBuilder.build().toString();
		}
		return null;
	}

	/**
	 * Converts provided quad key into Geolocation point.
	 *
	 * @param quadKey - Quad key value.
	 * @return Geolocation point.
	 */
	public static GeoPoint quadKeyToGeoPoint(String quadKey)
	{
		// Decode the quad key
		int tileX = 0;
		int tileY = 0;
		// The key length is the level of detail. Each digit puts back one x bit (1), one y bit (2)
		// or both (3), which reverses the encoding in getTileUrl(int, int, int, TileOptions). Any
		// other character throws 8002.
		int levelOfDetail = quadKey.length();
		for (int i = levelOfDetail; i > 0; i--)
		{
			int mask = 1 << (i - 1);
			switch (quadKey.charAt(levelOfDetail - i))
			{
				case '0':
					break;
				case '1':
					tileX |= mask;
					break;
				case '2':
					tileY |= mask;
					break;
				case '3':
					tileX |= mask;
					tileY |= mask;
					break;
				default:
					throw new TileManagerException(8002);
			}
		}
		Pair<Integer, Integer> tile = new Pair<>(tileX, tileY);
		Pair<Pair<Integer, Integer>, Integer> tileInfo = new Pair<>(tile, levelOfDetail);

		// Calculate geo point
		tileX = tileInfo.first.first * 256;
		tileY = tileInfo.first.second * 256;
		Pair<Integer, Integer> pixel = new Pair<>(tileX, tileY);
		// Converts Web Mercator pixels to degrees, with 256-pixel tiles and a map 256 * 2^level
		// pixels wide. For example, key "0" gives pixel (0,0) and mapSize 512. Then x=-0.5 and
		// y=0.5, so lon is -180 and lat is about 85.05.
		double mapSize = 256 << tileInfo.second;
		double x = (clamp(pixel.first, mapSize - 1) / mapSize) - 0.5;
		double y = 0.5 - (clamp(pixel.second, mapSize - 1) / mapSize);
		double lat = 90 - ((360 * Math.atan(Math.exp(-y * 2 * Math.PI))) / Math.PI);
		double lon = 360 * x;

		return new GeoPoint(lat, lon);
	}

	/**
	 * Clamp math function
	 */
	private static double clamp(double n, double maxValue)
	{
		// Keeps n within 0..maxValue, so a pixel on the far edge maps to the last pixel inside the
		// map.
		return Math.min(Math.max(n, 0), maxValue);
	}

	/**
	 * Tile options
	 */
	public static final class TileOptions
	{
		/**
		 * -1 means unset for speedBucketId and startTime. frcLevel 255 means no road-class filter.
		 */
		int speedBucketId = -1;
		long startTime = -1;
		int opacity = 80;
		int penWidth = 9;
		int frcLevel = 255;

		/**
		 * @param opacity - Traffic tile opacity (0..100). Default is 80
		 */
		public final TileOptions setOpacity(int opacity)
		{
			// The range is inclusive, so both 0 and 100 are accepted.
			if (opacity < 0 || opacity > 100)
			{
				throw new TileManagerException(8000);
			}
			this.opacity = opacity;
			return this;
		}

		/**
		 * @param penWidth - Width of the traffic rectangle (positive). Default is 9.
		 */
		public final TileOptions setPenWidth(int penWidth)
		{
			if (penWidth <= 0)
			{
				throw new TileManagerException(8003);
			}
			this.penWidth = penWidth;
			return this;
		}

		/**
		 * @param frcLevel - The Functional Road Classification values (FRC) as a bit mask (0..255)
		 */
		public final TileOptions setFrcLevel(int frcLevel)
		{
			// Any 0..255 mask is accepted, but only bits 0x01..0x40 turn into levels when the URL
			// is built.
			if (frcLevel < 0 || frcLevel > 255)
			{
				throw new TileManagerException(8006);
			}
			this.frcLevel = frcLevel;
			return this;
		}

		/**
		 * Speed bucket id. Default is -1
		 */
		public final TileOptions setSpeedBucketId(int speedBucketId)
		{
			// No range check is done here. A value of -1 keeps the parameter out of the URL.
			this.speedBucketId = speedBucketId;
			return this;
		}

		@Override
		public final String toString()
		{
			return getClass().getSimpleName() + " = {"
					+ "opacity: \"" + opacity + "\", "
					+ "penWidth: \"" + penWidth + "\", "
					+ "frcLevel: \"" + frcLevel + "\", "
					+ "speedBucketId: \"" + speedBucketId + "\", "
					+ "startTime: \"" + startTime + "\""
					+ "}";
		}
	}

	/**
	 * TileManagerException
	 */
	public static final class TileManagerException extends JalterenException
	{
		static
		{
			messages.put(8000, "Opacity value is out of range. Should be between 0 and 100.");
			messages.put(8001, "Quad key value cannot be empty.");
			messages.put(8002, "Invalid quad key digit sequence.");
			messages.put(8003, "Pen width must be a positive value.");
			messages.put(8006, "Invalid FRC level.");
			messages.put(8010, "Invalid zoom level. Must be between 0 and 21.");
			messages.put(8013, "Invalid tile X value.");
			messages.put(8014, "Invalid tile Y value.");
			messages.put(8015, "Invalid tile start time value.");
		}

		TileManagerException(int code)
		{
			super(code);
		}

		TileManagerException(String message, int code)
		{
			super(message, code);
		}
	}
}
