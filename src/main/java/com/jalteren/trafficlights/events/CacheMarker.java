/*
 * Empty type with no state; an instance carries nothing but its class.
 */
package com.jalteren.trafficlights.events;

public final class CacheMarker {

}
