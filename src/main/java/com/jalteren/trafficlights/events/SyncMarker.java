/*
 * Fieldless type; its class is the only information an instance carries.
 */
package com.jalteren.trafficlights.events;

public final class SyncMarker {

}
