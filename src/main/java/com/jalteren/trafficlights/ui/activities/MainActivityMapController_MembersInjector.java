/*
 * Injects two fields of a MainActivityMapController from providers given to create: the Otto bus
 * and a LocationLightCycle. Both providers are asked again on every injectMembers call.
 */
package com.jalteren.trafficlights.ui.activities;

import dagger.MembersInjector;

import com.squareup.otto.Bus;

import javax.inject.Provider;

public final class MainActivityMapController_MembersInjector implements MembersInjector<MainActivityMapController> {
  private final Provider<Bus> busProvider;
  private final Provider<LocationLightCycle> frueManagerProvider;

  @Override
  public final void injectMembers(MainActivityMapController instance) {
    // A null target throws before either provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }

    instance.bus = busProvider.get();
    // The LocationLightCycle provider, named frueManagerProvider here, feeds the controller's
    // mapAvailability field; renaming either side must keep this pairing.
    instance.mapAvailability = frueManagerProvider.get();
  }

  private MainActivityMapController_MembersInjector(Provider<Bus> busProvider,
      Provider<LocationLightCycle> frueManagerProvider) {

    assert busProvider != null;
    this.busProvider = busProvider;

    assert frueManagerProvider != null;
    this.frueManagerProvider = frueManagerProvider;
  }

  public static MembersInjector<MainActivityMapController> create(
      Provider<Bus> busProvider,
      Provider<LocationLightCycle> frueManagerProvider) {
    return new MainActivityMapController_MembersInjector(busProvider, frueManagerProvider);
  }
}
