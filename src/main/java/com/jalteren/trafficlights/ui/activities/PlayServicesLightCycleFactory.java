/*
 * Supplies PlayServicesLightCycle objects to the injection graph: get constructs one with the
 * empty constructor and passes it through the stored members injector before returning it.
 */
package com.jalteren.trafficlights.ui.activities;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class PlayServicesLightCycleFactory implements Factory<PlayServicesLightCycle> {
  private final MembersInjector<PlayServicesLightCycle> provider;

  private PlayServicesLightCycleFactory(MembersInjector<PlayServicesLightCycle> provider) {
    assert provider != null;
    this.provider = provider;
  }

  @Override
  public PlayServicesLightCycle get() {
    // A new instance on every call; none is cached here.
    return MembersInjectors.injectMembers(provider, new PlayServicesLightCycle());
  }

  public static Factory<PlayServicesLightCycle> create(MembersInjector<PlayServicesLightCycle> provider) {
    return new PlayServicesLightCycleFactory(provider);
  }
}
