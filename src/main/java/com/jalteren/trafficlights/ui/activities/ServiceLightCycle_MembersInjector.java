/*
 * Copies a Bus and an AnalyticsTracker from two providers into a ServiceLightCycle's fields. The
 * constructor is private, so instances come from create. Each injectMembers call reads both
 * providers again.
 */
package com.jalteren.trafficlights.ui.activities;

import dagger.MembersInjector;

import com.jalteren.trafficlights.analytics.AnalyticsTracker;
import com.squareup.otto.Bus;

import javax.inject.Provider;

public final class ServiceLightCycle_MembersInjector implements MembersInjector<ServiceLightCycle> {
  private final Provider<Bus> busProvider;
  private final Provider<AnalyticsTracker> serviceProvider;

  @Override
  public final void injectMembers(ServiceLightCycle instance) {
    // A null instance is rejected with a NullPointerException before any provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }

    instance.bus = busProvider.get();
    instance.service = serviceProvider.get();
  }

  private ServiceLightCycle_MembersInjector(Provider<Bus> busProvider,
      Provider<AnalyticsTracker> serviceProvider) {

    // These asserts take effect only when Java assertions are enabled.
    assert busProvider != null;
    this.busProvider = busProvider;

    assert serviceProvider != null;
    this.serviceProvider = serviceProvider;
  }

  public static MembersInjector<ServiceLightCycle> create(Provider<Bus> busProvider,
      Provider<AnalyticsTracker> serviceProvider) {
    return new ServiceLightCycle_MembersInjector(busProvider, serviceProvider);
  }
}
