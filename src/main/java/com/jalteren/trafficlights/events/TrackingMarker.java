/*
 * Empty type without fields; only its class distinguishes an instance.
 */
package com.jalteren.trafficlights.events;

public final class TrackingMarker {

}
