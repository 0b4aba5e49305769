/*
 * Empty module object; IncidentsFactory requires a non-null instance.
 */
package com.jalteren.trafficlights.di;

public final class IncidentsModule {

}
