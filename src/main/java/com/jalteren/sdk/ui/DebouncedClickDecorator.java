/*
 * Picks a browser package that offers the Custom Tabs service, binds to that service to warm it up
 * and open a session, and opens URLs in a Custom Tab. getPackageNameToUse is used by both bind and
 * openUrl, and it keeps its choice in a static field. bind creates a ServiceConnection that passes
 * connect and disconnect events to a ServiceConnectionCallback, which sets or clears client and
 * session; unbind releases the connection and clears all three fields. openUrl is static, needs no
 * bound service, and calls the fallback when no package is found.
 */
package com.jalteren.sdk.ui;

import android.os.SystemClock;
import android.view.View;

/**
 * View.OnClickListener implementation that prevents multiple clicks from occurring.
 */
public class DebouncedClickDecorator implements View.OnClickListener {

    /**
     * Wraps a click listener so that only clicks at least the interval apart reach the delegate;
     * the time of the last accepted click is the only changing state.
     */
    private final View.OnClickListener delegate;
    private long intervalMillis;
    /**
     * Starts at 0, and elapsedRealtime counts from boot, so the first click passes unless it comes
     * within the interval of boot.
     */
    private long lastClickTime;

    /**
     * Constructor.
     * @param delegate
     */
    public DebouncedClickDecorator(final View.OnClickListener delegate) {
        this(delegate, 500L);
    }

    /**
     * Constructor.
     * @param delegate
     * @param intervalMillis
     */
    public DebouncedClickDecorator(final View.OnClickListener delegate, final long intervalMillis) {
        this.delegate = delegate;
        this.intervalMillis = intervalMillis;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(final View view) {
        long diff = SystemClock.elapsedRealtime() - lastClickTime;
        // With the 500 ms default, a click at 10,300 after one accepted at 10,000 gives a diff of
        // 300 and is dropped, while a click at 10,500 passes.
        if (diff >= intervalMillis) {
            lastClickTime = SystemClock.elapsedRealtime();
            if (delegate != null) {
                delegate.onClick(view);
            }
        }
    }
}
