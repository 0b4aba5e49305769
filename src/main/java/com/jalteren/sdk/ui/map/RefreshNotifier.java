/*
 * Calls a listener every refreshPeriodMs through a one-shot CountDownTimer that is restarted after
 * each refresh. The last successful refresh time is the shared state: resumeAutoRefresh measures
 * the wait from it and fires at once when the period has passed, while pauseAutoRefresh only
 * cancels the timer, so pausing and resuming keep the schedule. The listener's boolean decides
 * whether a refresh counts.
 */
package com.jalteren.sdk.ui.map;

import android.os.CountDownTimer;

import com.jalteren.sdk.utils.TimeVariant;

public class RefreshNotifier
{
    public interface OnRefreshListener
    {
        boolean onRefreshData(RefreshNotifier notifier);
    }

    private OnRefreshListener listener;
    private long              refreshPeriodMs;
    private long              lastUpdateTime;

    protected CountDownTimer timer;

    public RefreshNotifier(long refreshPeriodMs, OnRefreshListener listener)
    {
        if (refreshPeriodMs <= 0)
            throw new IllegalArgumentException("Invalid refresh period!");

        if (listener == null)
            throw new IllegalArgumentException("Invalid listener");

        this.refreshPeriodMs = refreshPeriodMs;
        this.listener = listener;
    }

    /**
     * Sets last refresh time
     *
     * @param lastUpdateTime local utc timestamp
     */
    public void setLastUpdateTime(long lastUpdateTime)
    {
        // A time later than now is stored as 0, so the next resume refreshes at once.
        this.lastUpdateTime = lastUpdateTime > TimeVariant.get().getCurrentTimeMillisUtc() ? 0 : lastUpdateTime;
    }

    /**
     * Gets last refresh time
     *
     * @return local utc timestamp
     */
    public long getLastUpdateTime()
    {
        return lastUpdateTime;
    }

    public void resumeAutoRefresh()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }

        long remaining = this.getRemainingTimeMs();
        // Period 30,000, last update 100,000 and now 140,000 give -1, so it fires now; at now
        // 110,000 the 20,000 left starts a 20,000 ms timer.
        if (remaining < 0)
        {
            fireRefresh();
        }
        else
        {
            startTimer(remaining);
        }
    }

    public void restart()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }

        startTimer(refreshPeriodMs);
    }

    private void startTimer(final long remaining)
    {
        // The tick interval equals the duration, so only onFinish does work.
        timer = new CountDownTimer(remaining, remaining)
        {
            @Override
            public void onTick(long l)
            {
                // don't care
            }

            @Override
            public void onFinish()
            {
                // Cleared first so restart, reached through fireRefresh, finds no running timer to
                // cancel.
                timer = null;
                fireRefresh();
            }
        };

        timer.start();
    }

    public void pauseAutoRefresh()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    public long getRemainingTimeMs()
    {
        long now = TimeVariant.get().getCurrentTimeMillisUtc();
        long remaining = refreshPeriodMs - (now - lastUpdateTime);

        return remaining < 0 ? -1 : remaining;
    }

    protected final void fireRefresh()
    {
        // When the listener returns false the old time stays, so a later resume fires again at
        // once if overdue; either way a full period is scheduled.
        if (listener.onRefreshData(this))
            lastUpdateTime = TimeVariant.get().getCurrentTimeMillisUtc();
        restart();
    }
}
