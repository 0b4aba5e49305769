package com.jalteren.trafficlights;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** App.onCreate sets up crash reporting and records the app's version with it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AppCrashReportingTest {

    @Test
    public void onCreateRecordsTheVersion() {
        assertEquals("1.0", com.a.a.a_2.d().c_4.a.get("Version"));
    }
}
