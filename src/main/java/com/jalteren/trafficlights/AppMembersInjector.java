package com.jalteren.trafficlights;

import b.b_2;

import com.jalteren.trafficlights.analytics.AnalyticsTracker;

import javax.inject.Provider;

/**
 * Fills App's injected fields from the two providers. Instances are built only through create.
 */
public final class AppMembersInjector implements b_2<App> {
  private final Provider<com.c.a.b_2> busProvider;
  private final Provider<AnalyticsTracker> trackerProvider;

  private AppMembersInjector(Provider<com.c.a.b_2> busProvider, Provider<AnalyticsTracker> trackerProvider) {  
    // Both providers must be non-null, but these asserts check that only when assertions are
    // enabled.
    assert busProvider != null;
    this.busProvider = busProvider;  
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;  
  }

  @Override
  public void injectMembers(App instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() again, so whether instances are shared depends on the provider.
    instance.bus = busProvider.get();  
    instance.tracker = trackerProvider.get();  
  }

  public static b_2<App> create(Provider<com.c.a.b_2> busProvider, Provider<AnalyticsTracker> trackerProvider) {  
    return new AppMembersInjector(busProvider, trackerProvider);
  }
}
