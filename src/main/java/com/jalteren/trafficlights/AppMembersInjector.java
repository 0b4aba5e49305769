/*
 * Dagger members injector that fills App's bus and tracker fields from two providers. Each
 * injectMembers call draws a value from both providers, assigning bus first.
 */
package com.jalteren.trafficlights;

import dagger.MembersInjector;

import com.jalteren.trafficlights.analytics.AnalyticsTracker;

import javax.inject.Provider;

public final class AppMembersInjector implements MembersInjector<App> {
  private final Provider<com.squareup.otto.Bus> busProvider;
  private final Provider<AnalyticsTracker> trackerProvider;

  private AppMembersInjector(Provider<com.squareup.otto.Bus> busProvider, Provider<AnalyticsTracker> trackerProvider) {  
    // These asserts run only when assertions are enabled; otherwise a null provider fails later,
    // inside injectMembers.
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
    instance.bus = busProvider.get();  
    instance.tracker = trackerProvider.get();  
  }

  public static MembersInjector<App> create(Provider<com.squareup.otto.Bus> busProvider, Provider<AnalyticsTracker> trackerProvider) {  
    return new AppMembersInjector(busProvider, trackerProvider);
  }
}
