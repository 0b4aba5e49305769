/*
 * Boolean wrapper whose public field stays writable after construction.
 */
package com.jalteren.trafficlights.events;

public final class MutableBooleanHolder {

    public boolean enabled;

    public MutableBooleanHolder(final boolean enabled) {
        this.enabled = enabled;
    }
}
