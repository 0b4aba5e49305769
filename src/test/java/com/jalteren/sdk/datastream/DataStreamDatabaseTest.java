/*
 * Checks that saved items come back grouped into pages that each stay within a UTF-8 byte limit,
 * and that items more than a day old are left out. Each test opens a database on the Robolectric
 * application, saves rows with a type, a timestamp and JSON text, and then reads the pages back.
 * The static database helper can outlive a test, so it is closed before each one.
 */
package com.jalteren.sdk.datastream;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataStreamDatabaseTest
{
    /** Each test starts as a new process does: without the shared helper an earlier test's SDK left open. */
    @Before
    public void closeSharedHelper()
    {
        // The helper is a static field, so the previous test's instance is still there unless it
        // is closed here.
        if (DataStreamDatabase.DataStreamDbHelper.instance != null)
        {
            DataStreamDatabase.DataStreamDbHelper.instance.close();
        }
    }

    @Test
    public void splitsSavedItemsIntoPagesBySize()
    {
        DataStreamDatabase database = new DataStreamDatabase(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        database.saveItem(2, now, "{\"n\":1}");     // 7 bytes
        database.saveItem(1, now, "{\"n\":22}");    // 8 bytes
        database.saveItem(2, now, "{\"n\":\"\u00e9\"}"); // 10 bytes in UTF-8
        database.saveItem(4, now, "{\"n\":4}");

        // The 16-byte limit fills pages in saved order: 7 + 8 = 15 fits, and adding the 10-byte
        // item would make 25, so that item starts page two. Then 10 + 7 = 17 is over 16, so the
        // last item starts page three.
        List<DataStreamDatabase.DataStreamPage> pages = database.splitIntoPages(16);

        assertEquals(3, pages.size());
        assertEquals(Arrays.asList("{\"n\":1}", "{\"n\":22}"), pages.get(0).getEntities());
        assertEquals(Arrays.asList("{\"n\":\"\u00e9\"}"), pages.get(1).getEntities());
        assertEquals(Arrays.asList("{\"n\":4}"), pages.get(2).getEntities());
        // The entry at index 1 holds a count of two, and type 2 is the only type saved twice.
        assertEquals(2, (int) database.countByType().get(1).second);
        database.close();
    }

    @Test
    public void dropsItemsADayOld()
    {
        DataStreamDatabase database = new DataStreamDatabase(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        // 25 hours before now, so one hour past the one-day cut-off.
        database.saveItem(1, now - 25 * 3600 * 1000L, "{}");
        database.saveItem(1, now, "{\"n\":1}");

        // The limit is far above both items' sizes, so the only reason for the old row to be
        // missing is its age.
        List<DataStreamDatabase.DataStreamPage> pages = database.splitIntoPages(1000);

        assertEquals(1, pages.size());
        assertEquals(Arrays.asList("{\"n\":1}"), pages.get(0).getEntities());
        database.close();
    }
}
