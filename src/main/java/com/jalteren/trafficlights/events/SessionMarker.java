/*
 * Empty type with no state; an instance carries only its class.
 */
package com.jalteren.trafficlights.events;

public final class SessionMarker {

}
