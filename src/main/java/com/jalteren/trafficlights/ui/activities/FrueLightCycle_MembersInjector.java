/*
 * Fills the three @Inject fields of a FrueLightCycle, one Provider for each. The constructor is
 * private, so instances come only from create. Each injectMembers call asks every provider again,
 * so whether instances are shared depends on what the providers return.
 */
package com.jalteren.trafficlights.ui.activities;

import dagger.MembersInjector;

import com.jalteren.trafficlights.preferences.SharedPreferencesHolder;
import com.squareup.otto.Bus;

import javax.inject.Provider;

public final class FrueLightCycle_MembersInjector implements MembersInjector<FrueLightCycle> {
  private final Provider<LocationLightCycle> frueManagerProvider;
  private final Provider<SharedPreferencesHolder> preferencesProvider;
  private final Provider<Bus> busProvider;

  @Override
  public final void injectMembers(FrueLightCycle instance) {
    // A null target fails at once, before any provider is called or field written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }

    instance.frueManager = frueManagerProvider.get();
    instance.preferences = preferencesProvider.get();
    instance.bus = busProvider.get();
  }

  private FrueLightCycle_MembersInjector(Provider<LocationLightCycle> frueManagerProvider,
      Provider<SharedPreferencesHolder> preferencesProvider,
      Provider<Bus> busProvider) {

    // These asserts run only when Java assertions are enabled; otherwise a null provider surfaces
    // later, in injectMembers.
    assert frueManagerProvider != null;
    this.frueManagerProvider = frueManagerProvider;

    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;

    assert busProvider != null;
    this.busProvider = busProvider;
  }

  public static MembersInjector<FrueLightCycle> create(
      Provider<LocationLightCycle> frueManagerProvider,
      Provider<SharedPreferencesHolder> preferencesProvider,
      Provider<Bus> busProvider) {
    return new FrueLightCycle_MembersInjector(frueManagerProvider, preferencesProvider, busProvider);
  }
}
