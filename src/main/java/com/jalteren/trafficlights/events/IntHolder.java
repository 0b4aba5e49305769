/*
 * Mutable integer count wrapper; callers may change the public field after construction.
 */
package com.jalteren.trafficlights.events;

public final class IntHolder {

    public int count;

    public IntHolder(final int count) {
        this.count = count;
    }
}
