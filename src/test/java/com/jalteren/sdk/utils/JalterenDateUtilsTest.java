/*
 * Checks the date helpers' UTC formatting and their parsing of fractions, offsets and zoneless
 * text, with the default zone set away from UTC so that any use of the JVM default would show.
 * Each test changes the default zone, and restoreZone puts it back afterwards.
 */
package com.jalteren.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class JalterenDateUtilsTest
{
    /**
     * JUnit makes a new instance for each test method, so this holds the zone in force before that
     * test changes it.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();

    @After
    public void restoreZone()
    {
        TimeZone.setDefault(defaultZone);
    }

    @Test
    public void formatsInUtcAndParsesBack() throws ParseException
    {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        Date date = new Date(1488357000123L);

        // Output is whole seconds: the 123 ms of the instant are dropped, both with and without
        // the trailing Z.
        assertEquals("2017-03-01T08:30:00Z", JalterenDateUtils.getStringFromDateUtc(date));
        assertEquals("2017-03-01T08:30:00", JalterenDateUtils.getStringFromDateUtc(date, false));
        assertEquals(1488357000000L, JalterenDateUtils.getDateFromString("2017-03-01T08:30:00Z").getTime());
        assertNull(JalterenDateUtils.getStringFromDateUtc(null));
    }

    @Test
    public void parsesFractionsOffsetsAndZonelessDates() throws ParseException
    {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));

        assertEquals(1488357000123L, JalterenDateUtils.getDateFromString("2017-03-01T08:30:00.123Z").getTime());
        // 09:30 at +01:00 is 08:30 UTC, the same instant as the Z form above.
        assertEquals(1488357000000L, JalterenDateUtils.getDateFromString("2017-03-01T09:30:00+01:00").getTime());
        // With true, the zoneless text is read as UTC and gives the same instant as the Z form.
        assertEquals(1488357000000L, JalterenDateUtils.getDateFromString("2017-03-01T08:30:00", true).getTime());
        // Without the flag, zoneless text is read in the default zone: 10:30 at +02:00 is 08:30
        // UTC.
        assertEquals(1488357000000L, JalterenDateUtils.getDateFromString("2017-03-01T10:30:00").getTime());
    }

    @Test
    public void rejectsMissingAndMalformedDates()
    {
        // Each input, null and empty included, must throw ParseException, and fail names any input
        // that gets through. Month 13 checks that out-of-range fields are rejected rather than
        // rolled over.
        for (String text : new String[] { null, "", "yesterday", "2017-13-01T08:30:00Z" })
        {
            try
            {
                JalterenDateUtils.getDateFromString(text);
                fail(text);
            }
            catch (ParseException expected)
            {
            }
        }
    }
}
