/*
 * Returns a new ServiceLightCycle from each get, built with the no-argument constructor and passed
 * through the MembersInjector given to create, so its bus and analytics tracker are set.
 */
package com.jalteren.trafficlights.ui.activities;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class ServiceLightCycle_Factory implements Factory<ServiceLightCycle> {
  private final MembersInjector<ServiceLightCycle> provider;

  @Override
  public final ServiceLightCycle get() {
    return MembersInjectors.injectMembers(provider, new ServiceLightCycle());
  }

  private ServiceLightCycle_Factory(MembersInjector<ServiceLightCycle> provider) {

    assert provider != null;
    this.provider = provider;
  }

  public static Factory<ServiceLightCycle> create(MembersInjector<ServiceLightCycle> provider) {
    return new ServiceLightCycle_Factory(provider);
  }
}
