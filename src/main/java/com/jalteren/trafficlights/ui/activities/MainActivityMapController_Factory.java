/*
 * Creates MainActivityMapController objects on request: get calls the no-argument constructor and
 * then the MembersInjector handed to create, which sets the injected fields before the controller
 * is returned. The private constructor leaves create as the only way to build this factory.
 */
package com.jalteren.trafficlights.ui.activities;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class MainActivityMapController_Factory implements Factory<MainActivityMapController> {
  private final MembersInjector<MainActivityMapController> provider;

  @Override
  public final MainActivityMapController get() {
    return MembersInjectors.injectMembers(provider, new MainActivityMapController());
  }

  private MainActivityMapController_Factory(MembersInjector<MainActivityMapController> provider) {

    assert provider != null;
    this.provider = provider;
  }

  public static Factory<MainActivityMapController> create(
      MembersInjector<MainActivityMapController> provider) {
    return new MainActivityMapController_Factory(provider);
  }
}
