/*
 * Timer contract: ticks at timerInterval until timerTimeout runs out, reported through
 * TimerCallback, with TimerState holding the IDLE and ACTIVE codes.
 */
package com.jalteren.sdk.phs;

public interface PhsScheduler {
    public static interface TimerCallback {
        public void onTick();
        public void onTimeout();
    }

    public static final class TimerState {
        public static final int IDLE = 1;
        public static final int ACTIVE = 2;
        
        private static final int[] VALUES = {IDLE, ACTIVE};
    }

    public void setIntervals(long timerInterval, long timerTimeout);

    public void stop();
}
