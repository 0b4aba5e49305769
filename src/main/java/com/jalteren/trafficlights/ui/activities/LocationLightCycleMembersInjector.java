/*
 * Fills the two injected fields of a LocationLightCycle after construction, taking each value from
 * its own provider at the moment injectMembers runs. Instances come only from the static create
 * method, and both providers are expected to be non-null.
 */
package com.jalteren.trafficlights.ui.activities;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class LocationLightCycleMembersInjector implements MembersInjector<LocationLightCycle> {
  private final Provider<com.squareup.otto.Bus> eventBusProvider;
  private final Provider<PlayServicesLightCycle> playServicesLightCycleProvider;

  private LocationLightCycleMembersInjector(Provider<com.squareup.otto.Bus> eventBusProvider,
      Provider<PlayServicesLightCycle> playServicesLightCycleProvider) {
    // These asserts only fire when assertions are enabled; otherwise a null provider is stored and
    // fails later at its get call.
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert playServicesLightCycleProvider != null;
    this.playServicesLightCycleProvider = playServicesLightCycleProvider;
  }

  @Override
  public void injectMembers(LocationLightCycle instance) {
    // A null target fails here with a NullPointerException rather than at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.eventBus = eventBusProvider.get();
    instance.playServicesLightCycle = playServicesLightCycleProvider.get();
  }

  public static MembersInjector<LocationLightCycle> create(Provider<com.squareup.otto.Bus> eventBusProvider,
      Provider<PlayServicesLightCycle> playServicesLightCycleProvider) {
    return new LocationLightCycleMembersInjector(eventBusProvider, playServicesLightCycleProvider);
  }
}
