package com.jalteren.sdk.utils;

import android.location.Location;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

//CHECKSTYLE:OFF
public final class RouteCodec {

    /**
     * Encodes the specified {@link List list} of {@link Location location} with the default coordinate
     * scale to an ASCII string. Timestamps of locations will be encoded as well.
     *
     * @param locations the {@link List list} of {@link Location location} to encode.
     * @return an ASCII string representing the polyline.
     */
    public final String encode(List<Location> locations) {
        // A scale of 1e6 keeps six decimal places, so 47.123456 becomes the integer 47123456.
        return encode(locations, 1e6, true);
    }

    /**
     * Encodes the specified {@link List list} of {@link Location location} with the specified coordinate
     * scale to an ASCII string.
     *
     * @param locations     the {@link List list} of {@link Location location} to encode.
     * @param coordinateScale the coordinate scale to use for the encoding.
     * @param includeTimeStamp to encode timestamp information or not
     * @return an ASCII string representing the polyline.
     */
    public final String encode(List<Location> locations, double coordinateScale, boolean includeTimeStamp) {
        // Each point becomes zigzag/base-32 chunks of its latitude, longitude and, optionally,
        // time, each stored as a delta from the previous point.
        StringBuffer sb = new StringBuffer();

        long lastLatitude = 0;
        long lastLongitude = 0;
        // Starting from zero makes the first point's values absolute, including the full
        // epoch-millisecond time.
        long lastTimestamp = 0;

        long intLatitude;
        long intLongitude;
        long intTimestamp;
        for (Location location : locations) {
            intLatitude = Math.round(location.getLatitude() * coordinateScale);
            intLongitude = Math.round(location.getLongitude() * coordinateScale);
            intTimestamp = location.getTime();

            // Get Time Delta between last point and this one
            long deltaTime = intTimestamp - lastTimestamp;

            encodeSignedValue(intLatitude - lastLatitude, sb);
            encodeSignedValue(intLongitude - lastLongitude, sb);
            if (includeTimeStamp) {
                encodeSignedValue(deltaTime, sb);
            }

            lastTimestamp = intTimestamp;
            lastLatitude = intLatitude;
            lastLongitude = intLongitude;
        }

        return sb.toString();
    }

    private static void encodeSignedValue(long value, StringBuffer sb) {
        // Zigzag maps signed values to non-negative ones: 1 -> 2, -1 -> ~(-2) = 1, -17 -> 33.
        value = value < 0 ? (~(value << 1)) : (value << 1);
        // Emits 5 bits per character, low bits first. Every chunk except the last carries 0x20 and
        // is offset by 63 into printable ASCII. For example, 33 becomes '`' (96) then '@' (64).
        while (value >= 0x20) {
            final long valueToAppend = (long) ((0x20 | (value & 0x1f)) + 63);
            sb.append(Character.toChars((int) (valueToAppend)));
            value >>= 5;
        }
        final long valueToAppend = (long) (value + 63);
        sb.append(Character.toChars((int) (valueToAppend)));
    }

    /**
     * Decodes the specified encoded polyline to a list of locations.
     * Decoded coordinate values are multiplied by the specified scale.
     *
     * @param encodedLocations the string to decode.
     * @param coordinateScale the factor applied to the decoded coordinate values.
     * @param includeTimeStamp whether a timestamp follows each encoded coordinate pair.
     * @return a list of locations representing the encoded points.
     */
    public final List<Location> decode(final String encodedLocations, double coordinateScale, boolean includeTimeStamp) {
        long latitude = 0;
        long longitude = 0;
        long timeDelta = 0;
        List<Location> locations = new ArrayList<Location>();
        int currentInd = 0;
        final int length = encodedLocations.length();
        while (currentInd < length) {
            // Starting at 1 and subtracting 64 per character cancels out. Each continuation chunk
            // adds an extra 31 << shift, and the final chunk subtracts 1 << shift, so a single
            // character 'E' (69) yields 1 + 5 = 6.
            long result = 1;
            int shift = 0;
            long b;
            do {
                b = (int) encodedLocations.charAt(currentInd++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);

            // Reverses the zigzag: odd results are negative, so 1 -> -1 and 6 -> 3.
            latitude += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            result = 1;
            shift = 0;
            do {
                b = (int) encodedLocations.charAt(currentInd++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);

            //We got one encoded Location - decode into double value
            longitude += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            Location newLocation = new Location("codec");
            //CHECKSTYLE:OFF
            newLocation.setLatitude(BigDecimal.valueOf(latitude * coordinateScale).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue());
            newLocation.setLongitude(BigDecimal.valueOf(longitude * coordinateScale).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue());
            if (includeTimeStamp) {
                result = 1;
                shift = 0;
                do {
                    b = (int) encodedLocations.charAt(currentInd++) - 63 - 1;
                    result += b << shift;
                    shift += 5;
                } while (b >= 0x1f);

                //We got one encoded time value - decode into long
                timeDelta += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
                newLocation.setTime(timeDelta);
            }
            //CHECKSTYLE:ON
            locations.add(newLocation);

        }
        return locations;
    }
}
//CHECKSTYLE:ON
