/*
 * Holds a final list of Dexter permission-granted responses; the list is stored by reference
 * without copying.
 */
package com.jalteren.trafficlights.events;

import java.util.List;

public final class PermissionListenersHolder {

    public final List<com.karumi.dexter.listener.PermissionGrantedResponse> listeners;

    public PermissionListenersHolder(final List<com.karumi.dexter.listener.PermissionGrantedResponse> listeners) {
        this.listeners = listeners;
    }
}
