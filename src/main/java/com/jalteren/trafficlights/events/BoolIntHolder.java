/*
 * Immutable pair of a flag and an integer level, both fixed at construction.
 */
package com.jalteren.trafficlights.events;

public final class BoolIntHolder {

    public BoolIntHolder(final boolean enabled, final int severity) {
        this.enabled = enabled;
        this.severity = severity;
    }

    public final boolean enabled;
    
    public final int severity;
}
