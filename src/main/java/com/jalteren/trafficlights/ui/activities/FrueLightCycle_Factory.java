/*
 * Builds FrueLightCycle instances: get creates one with the no-argument constructor, then runs the
 * MembersInjector passed to create over it, so its injected fields are set before it is returned.
 */
package com.jalteren.trafficlights.ui.activities;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class FrueLightCycle_Factory implements Factory<FrueLightCycle> {
  private final MembersInjector<FrueLightCycle> provider;

  @Override
  public final FrueLightCycle get() {
    return MembersInjectors.injectMembers(provider, new FrueLightCycle());
  }

  private FrueLightCycle_Factory(MembersInjector<FrueLightCycle> provider) {

    assert provider != null;
    this.provider = provider;
  }

  public static Factory<FrueLightCycle> create(MembersInjector<FrueLightCycle> provider) {
    return new FrueLightCycle_Factory(provider);
  }
}
