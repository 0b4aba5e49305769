/*
 * Copies a bus, a favorites manager, a cached incidents manager and alert preferences from four
 * providers into the same-named MainMapFragment fields. create, the only way to build it, takes
 * the providers in that order. Each injectMembers call asks every provider again with get(), in
 * field order.
 */
package com.jalteren.trafficlights.ui.fragments;

import com.jalteren.trafficlights.favorites.FavoriteLocationManager;
import com.jalteren.trafficlights.incidents.CachedIncidentsManager;
import com.jalteren.trafficlights.preferences.AlertPreferences;

import javax.inject.Provider;

public final class MainMapFragmentInjector implements dagger.MembersInjector {
  private final Provider<com.squareup.otto.Bus> bus;
  
  private final Provider<FavoriteLocationManager> favoriteManager;
  
  private final Provider<CachedIncidentsManager> incidentManager;
  
  private final Provider<AlertPreferences> filterSettings;

  @Override
  public final void injectMembers(Object object) {
    MainMapFragment mainMapFragment = (MainMapFragment)object;
    // The cast runs first, so a wrong type fails with ClassCastException and null is caught here.
    if (mainMapFragment == null)
      throw new NullPointerException("Cannot inject members into a null reference"); 
    mainMapFragment.bus = this.bus.get();
    mainMapFragment.favoriteManager = this.favoriteManager.get();
    mainMapFragment.incidentManager = this.incidentManager.get();
    // MainMapFragment reads these managers and filterSettings in onViewCreated to build its
    // overlays, so all four fields must be filled before then.
    mainMapFragment.filterSettings = this.filterSettings.get();
  }
  
  private MainMapFragmentInjector(Provider<com.squareup.otto.Bus> busProvider, Provider<FavoriteLocationManager> favoriteManagerProvider, Provider<CachedIncidentsManager> incidentManagerProvider, Provider<AlertPreferences> filterSettingsProvider) {
    // Assertions run only when enabled; without them a null provider is stored and fails at get().
    assert busProvider != null;
    this.bus = busProvider;
    assert favoriteManagerProvider != null;
    this.favoriteManager = favoriteManagerProvider;
    assert incidentManagerProvider != null;
    this.incidentManager = incidentManagerProvider;
    assert filterSettingsProvider != null;
    this.filterSettings = filterSettingsProvider;
  }
  
  public static dagger.MembersInjector<MainMapFragment> create(Provider<com.squareup.otto.Bus> busProvider, Provider<FavoriteLocationManager> favoriteManagerProvider, Provider<CachedIncidentsManager> incidentManagerProvider, Provider<AlertPreferences> filterSettingsProvider) {
    return new MainMapFragmentInjector(busProvider, favoriteManagerProvider, incidentManagerProvider, filterSettingsProvider);
  }
}
