/*
 * Fieldless type; instances differ from others only by their class.
 */
package com.jalteren.trafficlights.events;

public final class EventMarker {

}
