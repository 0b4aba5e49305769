/*
 * Supplies LocationLightCycle objects to the injection graph by pairing its plain constructor with
 * the stored members injector, which fills the injected fields.
 */
package com.jalteren.trafficlights.ui.activities;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class LocationLightCycleFactory implements Factory<LocationLightCycle> {
  private final MembersInjector<LocationLightCycle> provider;

  private LocationLightCycleFactory(MembersInjector<LocationLightCycle> provider) {
    assert provider != null;
    this.provider = provider;
  }

  @Override
  public LocationLightCycle get() {
    // Each call builds a new, separately injected instance; nothing here caches one.
    return MembersInjectors.injectMembers(provider, new LocationLightCycle());
  }

  public static Factory<LocationLightCycle> create(MembersInjector<LocationLightCycle> provider) {
    return new LocationLightCycleFactory(provider);
  }
}
