/*
 * Fieldless type; an instance carries nothing but its class identity.
 */
package com.jalteren.trafficlights.events;

public final class ZendeskModule {

}
