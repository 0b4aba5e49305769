/*
 * Immutable wrapper for one boolean value, set once in the constructor.
 */
package com.jalteren.trafficlights.events;

public final class BooleanHolder {

    public BooleanHolder(final boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean enabled;
}
