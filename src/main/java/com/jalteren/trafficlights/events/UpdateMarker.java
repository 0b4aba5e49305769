/*
 * Empty type with no state; an instance conveys nothing beyond its class.
 */
package com.jalteren.trafficlights.events;

public final class UpdateMarker {

  
}
