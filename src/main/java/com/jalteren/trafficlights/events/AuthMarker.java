/*
 * Empty type with no fields; only its class identity distinguishes an instance.
 */
package com.jalteren.trafficlights.events;

public final class AuthMarker {

}
