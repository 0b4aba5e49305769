/*
 * Drives a handler-based scheduler on Robolectric's main looper and counts how often it calls its
 * tick and timeout callbacks. A 15 s interval with a 60 s timeout must give four ticks and one
 * timeout.
 */
package com.jalteren.sdk.phs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhsHandlerSchedulerTest {

    @Test
    public void setIntervalsStartsATickEveryIntervalUntilTheTimeout() {
        // Index 0 counts ticks and index 1 counts timeouts. An array is used because the anonymous
        // callback can only change the contents of an effectively final local.
        final int[] ticks = new int[2];
        final PhsHandlerScheduler timer = new PhsHandlerScheduler(new PhsScheduler.TimerCallback() {
            @Override
            public void onTick() {
                ticks[0]++;
            }

            @Override
            public void onTimeout() {
                ticks[1]++;
            }
        });
        // 60000 / 15000 gives the four ticks the test expects before the single timeout.
        timer.setIntervals(15000, 60000);

        // Advances the looper's clock five minutes, well past the 60 s timeout, so any tick after
        // the timeout would push the count above four.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(4, ticks[0]);
        assertEquals(1, ticks[1]);
    }
}
