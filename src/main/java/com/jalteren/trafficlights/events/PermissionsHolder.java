/*
 * Holds a final list of Dexter permission-denied responses, kept by reference as passed to the
 * constructor.
 */
package com.jalteren.trafficlights.events;

import java.util.List;

public final class PermissionsHolder {

    public final List<com.karumi.dexter.listener.PermissionDeniedResponse> permissions;

    public PermissionsHolder(final List<com.karumi.dexter.listener.PermissionDeniedResponse> permissions) {
        this.permissions = permissions;
    }
}
