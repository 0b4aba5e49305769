/*
 * Writes three fields of a FavoriteLocationsListFragment from the providers given to create. The
 * names differ between the two classes: the settings provider carries the AnalyticsTracker and
 * fills trackerProvider, and favoriteManager fills favoritesProvider.
 */
package com.jalteren.trafficlights.ui.fragments;

import com.jalteren.trafficlights.analytics.AnalyticsTracker;
import com.jalteren.trafficlights.favorites.FavoriteLocationManager;

import javax.inject.Provider;

/**
 * Fills a FavoriteLocationsListFragment. The bus is resolved now with get(), while the tracker and
 * favorites providers are handed over through DoubleCheck.lazy instead.
 */
public final class FavoriteLocationsListFragmentInjector implements dagger.MembersInjector {
  private final Provider<com.squareup.otto.Bus> bus;
  
  private final Provider<AnalyticsTracker> settings;
  
  private final Provider<FavoriteLocationManager> favoriteManager;

  @Override
  public final void injectMembers(Object object) {
    FavoriteLocationsListFragment favoriteLocationsListFragment = (FavoriteLocationsListFragment)object;
    if (favoriteLocationsListFragment == null)
      throw new NullPointerException("Cannot inject members into a null reference"); 
    favoriteLocationsListFragment.bus = this.bus.get();
    // DoubleCheck.lazy gives a Lazy that calls the provider's get() once, on first use, and
    // returns that cached value afterwards, so neither the tracker nor the favorites manager is
    // obtained during injection.
    favoriteLocationsListFragment.trackerProvider = dagger.internal.DoubleCheck.lazy(this.settings);
    favoriteLocationsListFragment.favoritesProvider = dagger.internal.DoubleCheck.lazy(this.favoriteManager);
  }
  
  private FavoriteLocationsListFragmentInjector(Provider<com.squareup.otto.Bus> busProvider, Provider<AnalyticsTracker> trackerProvider, Provider<FavoriteLocationManager> favoriteManagerProvider) {
    // These assertions run only when the JVM enables them; otherwise a null provider is stored and
    // fails later, at get() for the bus or when a Lazy is first used.
    assert busProvider != null;
    this.bus = busProvider;
    assert trackerProvider != null;
    this.settings = trackerProvider;
    assert favoriteManagerProvider != null;
    this.favoriteManager = favoriteManagerProvider;
  }
  
  public static dagger.MembersInjector<FavoriteLocationsListFragment> create(Provider<com.squareup.otto.Bus> busProvider, Provider<AnalyticsTracker> trackerProvider, Provider<FavoriteLocationManager> favoriteManagerProvider) {
    return new FavoriteLocationsListFragmentInjector(busProvider, trackerProvider, favoriteManagerProvider);
  }
}
