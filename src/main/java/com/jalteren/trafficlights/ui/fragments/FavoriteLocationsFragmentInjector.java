/*
 * Copies a bus and a favorites manager from two providers into a FavoriteLocationsFragment's bus
 * and favoriteStore fields. The constructor is private, so create is the only way to build it.
 * Each injectMembers call asks both providers again with get(), so each provider decides whether
 * the fragment gets a shared object or a new one.
 */
package com.jalteren.trafficlights.ui.fragments;

import com.jalteren.trafficlights.favorites.FavoriteLocationManager;

import javax.inject.Provider;

public final class FavoriteLocationsFragmentInjector implements dagger.MembersInjector {
  private final Provider<com.squareup.otto.Bus> bus;
  
  private final Provider<FavoriteLocationManager> favoriteManager;

  @Override
  public final void injectMembers(Object object) {
    FavoriteLocationsFragment favoriteLocationsFragment = (FavoriteLocationsFragment)object;
    // The cast runs first, so an object of another type fails with ClassCastException, while null
    // passes the cast and is caught here.
    if (favoriteLocationsFragment == null)
      throw new NullPointerException("Cannot inject members into a null reference"); 
    favoriteLocationsFragment.bus = this.bus.get();
    favoriteLocationsFragment.favoriteStore = this.favoriteManager.get();
  }
  
  private FavoriteLocationsFragmentInjector(Provider<com.squareup.otto.Bus> busProvider, Provider<FavoriteLocationManager> favoriteManagerProvider) {
    assert busProvider != null;
    this.bus = busProvider;
    assert favoriteManagerProvider != null;
    this.favoriteManager = favoriteManagerProvider;
  }
  
  public static dagger.MembersInjector<FavoriteLocationsFragment> create(Provider<com.squareup.otto.Bus> busProvider, Provider<FavoriteLocationManager> favoriteManagerProvider) {
    return new FavoriteLocationsFragmentInjector(busProvider, favoriteManagerProvider);
  }
}
