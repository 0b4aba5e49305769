package com.jalteren.trafficlights.ui.fragments;

import com.jalteren.trafficlights.analytics.AnalyticsTracker;
import com.jalteren.trafficlights.preferences.AlertPreferences;

import javax.inject.Provider;

/**
 * Field names are crossed here. filterSettings feeds the fragment's settings, while the field
 * named settings holds the AnalyticsTracker provider that goes to eventDispatcher.
 */
public final class MapFiltersFragmentInjector implements b.b_2 {
  private final Provider<com.c.a.b_2> bus;
  
  private final Provider<AlertPreferences> filterSettings;
  
  private final Provider<AnalyticsTracker> settings;

  @Override
  public final void injectMembers(Object object) {
    MapFiltersFragment mapFiltersFragment = (MapFiltersFragment)object;
    if (mapFiltersFragment == null)
      throw new NullPointerException("Cannot inject members into a null reference"); 
    mapFiltersFragment.bus = this.bus.get();
    mapFiltersFragment.settings = this.filterSettings.get();
    // The tracker provider goes through b.a.a_2.b instead of being resolved with get() like the
    // other two.
    mapFiltersFragment.eventDispatcher = b.a.a_2.b(this.settings);
  }
  
  private MapFiltersFragmentInjector(Provider<com.c.a.b_2> busProvider, Provider<AlertPreferences> filterSettingsProvider, Provider<AnalyticsTracker> trackerProvider) {
    assert busProvider != null;
    this.bus = busProvider;
    assert filterSettingsProvider != null;
    this.filterSettings = filterSettingsProvider;
    assert trackerProvider != null;
    this.settings = trackerProvider;
  }
  
  public static b.b_2<MapFiltersFragment> create(Provider<com.c.a.b_2> busProvider, Provider<AlertPreferences> filterSettingsProvider, Provider<AnalyticsTracker> trackerProvider) {
    return new MapFiltersFragmentInjector(busProvider, filterSettingsProvider, trackerProvider);
  }
}
