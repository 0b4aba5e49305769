/*
 * Empty module object; CacheFactory requires a non-null instance.
 */
package com.jalteren.trafficlights.di;

public final class CacheModule {

}
