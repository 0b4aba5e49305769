/*
 * cancel and run may be called on different threads; both fields are volatile so each sees the
 * other's latest writes.
 */
package com.jalteren.sdk.ui.util;

import com.jalteren.sdk.ICancellable;

/**
 * A cancellable Runnable that starts its task only if it has not been cancelled yet.
 */
public abstract class NetworkTask implements ICancellable, Runnable {

    private volatile boolean cancelled;
    private volatile ICancellable currentTask;

    @Override
    public final void cancel() {
        this.cancelled = true;
        if(currentTask != null) {
            this.currentTask.cancel();
            this.currentTask = null;
        }
    }

    protected abstract ICancellable runTask();

    @Override
    public final void run() {
        if(!this.cancelled) {
            ICancellable task = runTask();
            this.currentTask = task;
            // This re-check catches a cancel that arrived while runTask was running and
            // currentTask was still null, so the returned task still gets cancelled.
            if(this.cancelled && task != null) {
                task.cancel();
            }
        }
    }
}
