/*
 * Mutable boolean holder; the constructor argument overwrites the field's false initializer.
 */
package com.jalteren.trafficlights.events;

public final class FlagHolder {

    public boolean enabled = false;

    public FlagHolder(final boolean enabled) {
        this.enabled = enabled;
    }
}
