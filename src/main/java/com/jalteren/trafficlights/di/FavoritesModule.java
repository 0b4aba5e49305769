/*
 * Empty module object; FavoritesFactory requires a non-null instance.
 */
package com.jalteren.trafficlights.di;

public final class FavoritesModule {

}
