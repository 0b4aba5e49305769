/*
 * Encodes two Android locations with RouteCodec under Robolectric, decodes them again and checks
 * that coordinates and times come back.
 */
package com.jalteren.sdk.utils;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.jalteren.trafficlights.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteCodecTest
{
    /**
     * Sets only latitude, longitude and time; the provider name is arbitrary.
     */
    private static Location location(double latitude, double longitude, long time)
    {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        return location;
    }

    @Test
    public void decodesWhatItEncodesWithNegativeDeltasAndTimes()
    {
        RouteCodec codec = new RouteCodec();
        // From the first point to the second, both latitude and longitude fall, so the deltas
        // between them are negative, and the time rises by 60 000 ms.
        String encoded = codec.encode(Arrays.asList(location(47.123456, -122.5, 1_500_000_000_000L),
                location(47.1, -122.654321, 1_500_000_060_000L)));

        List<Location> decoded = codec.decode(encoded, 1e-6, true);

        assertEquals(2, decoded.size());
        // The 1e-9 tolerance is far below the 1e-6 passed to decode, so six-decimal coordinates
        // must come back to that precision.
        assertEquals(47.123456, decoded.get(0).getLatitude(), 1e-9);
        assertEquals(-122.654321, decoded.get(1).getLongitude(), 1e-9);
        assertEquals(1_500_000_060_000L, decoded.get(1).getTime());
        assertEquals("Traffic Lights", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
