/*
 * Fills a MapFiltersFragment with a bus, alert preferences and an analytics tracker from three
 * providers. The names cross between the classes: the injector's filterSettings provider fills the
 * fragment's settings field, and its settings provider, which holds the tracker, fills
 * eventDispatcher.
 */
package com.jalteren.trafficlights.ui.fragments;

import com.jalteren.trafficlights.analytics.AnalyticsTracker;
import com.jalteren.trafficlights.preferences.AlertPreferences;

import javax.inject.Provider;

public final class MapFiltersFragmentInjector implements dagger.MembersInjector {
  private final Provider<com.squareup.otto.Bus> bus;
  
  private final Provider<AlertPreferences> filterSettings;
  
  private final Provider<AnalyticsTracker> settings;

  @Override
  public final void injectMembers(Object object) {
    MapFiltersFragment mapFiltersFragment = (MapFiltersFragment)object;
    if (mapFiltersFragment == null)
      throw new NullPointerException("Cannot inject members into a null reference"); 
    mapFiltersFragment.bus = this.bus.get();
    mapFiltersFragment.settings = this.filterSettings.get();
    // The tracker provider goes through DoubleCheck.lazy instead of being resolved with get() like the
    // other two.
    mapFiltersFragment.eventDispatcher = dagger.internal.DoubleCheck.lazy(this.settings);
  }
  
  private MapFiltersFragmentInjector(Provider<com.squareup.otto.Bus> busProvider, Provider<AlertPreferences> filterSettingsProvider, Provider<AnalyticsTracker> trackerProvider) {
    // Assertions run only when enabled; otherwise a null provider fails later, at get() or on
    // first use of the Lazy.
    assert busProvider != null;
    this.bus = busProvider;
    assert filterSettingsProvider != null;
    this.filterSettings = filterSettingsProvider;
    assert trackerProvider != null;
    this.settings = trackerProvider;
  }
  
  public static dagger.MembersInjector<MapFiltersFragment> create(Provider<com.squareup.otto.Bus> busProvider, Provider<AlertPreferences> filterSettingsProvider, Provider<AnalyticsTracker> trackerProvider) {
    return new MapFiltersFragmentInjector(busProvider, filterSettingsProvider, trackerProvider);
  }
}
