/*
 * Empty type without fields; only its class tells instances apart.
 */
package com.jalteren.trafficlights.events;

public final class LocationMarker {

}
