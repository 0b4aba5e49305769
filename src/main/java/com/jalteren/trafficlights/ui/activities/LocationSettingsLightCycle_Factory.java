/*
 * Supplies LocationSettingsLightCycle instances: each get constructs a new object with the
 * no-argument constructor and runs the MembersInjector given to create over it. Callers therefore
 * receive it with its bus and both light-cycle fields already set.
 */
package com.jalteren.trafficlights.ui.activities;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class LocationSettingsLightCycle_Factory implements Factory<LocationSettingsLightCycle> {
  private final MembersInjector<LocationSettingsLightCycle> provider;

  @Override
  public final LocationSettingsLightCycle get() {
    return MembersInjectors.injectMembers(provider, new LocationSettingsLightCycle());
  }

  private LocationSettingsLightCycle_Factory(MembersInjector<LocationSettingsLightCycle> provider) {

    assert provider != null;
    this.provider = provider;
  }

  public static Factory<LocationSettingsLightCycle> create(MembersInjector<LocationSettingsLightCycle> provider) {
    return new LocationSettingsLightCycle_Factory(provider);
  }
}
