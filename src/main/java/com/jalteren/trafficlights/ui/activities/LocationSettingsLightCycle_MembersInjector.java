/*
 * Sets the frueManager, frueLightCycle and bus fields of a LocationSettingsLightCycle from the
 * three providers given to create. Each injectMembers call asks every provider again. The
 * FrueLightCycle received is therefore shared with other users only if its provider returns the
 * same object. LocationSettingsLightCycle reads that object's preference flag.
 */
package com.jalteren.trafficlights.ui.activities;

import dagger.MembersInjector;

import com.squareup.otto.Bus;

import javax.inject.Provider;

public final class LocationSettingsLightCycle_MembersInjector implements MembersInjector<LocationSettingsLightCycle> {
  private final Provider<LocationLightCycle> frueManagerProvider;
  private final Provider<FrueLightCycle> frueLightCycleProvider;
  private final Provider<Bus> busProvider;

  @Override
  public final void injectMembers(LocationSettingsLightCycle instance) {
    // Rejects a null target with a NullPointerException before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }

    instance.frueManager = frueManagerProvider.get();
    instance.frueLightCycle = frueLightCycleProvider.get();
    instance.bus = busProvider.get();
  }

  private LocationSettingsLightCycle_MembersInjector(
      Provider<LocationLightCycle> frueManagerProvider,
      Provider<FrueLightCycle> frueLightCycleProvider,
      Provider<Bus> busProvider) {

    // Checked only when Java assertions are enabled.
    assert frueManagerProvider != null;
    this.frueManagerProvider = frueManagerProvider;

    assert frueLightCycleProvider != null;
    this.frueLightCycleProvider = frueLightCycleProvider;

    assert busProvider != null;
    this.busProvider = busProvider;
  }

  public static MembersInjector<LocationSettingsLightCycle> create(
      Provider<LocationLightCycle> frueManagerProvider,
      Provider<FrueLightCycle> frueLightCycleProvider,
      Provider<Bus> busProvider) {
    return new LocationSettingsLightCycle_MembersInjector(frueManagerProvider, frueLightCycleProvider, busProvider);
  }
}
