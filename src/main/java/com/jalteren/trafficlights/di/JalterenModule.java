package com.jalteren.trafficlights.di;

/**
 * Module for the managers that come from the Jalteren SDK
 *
 */
public final class JalterenModule {

}
