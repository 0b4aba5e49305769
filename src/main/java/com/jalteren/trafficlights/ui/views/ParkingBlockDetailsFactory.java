/*
 * Sets the bus field of a ParkingBlockDetailsView. create wraps the provider once, and each
 * injectMembers call then asks it for a bus, so the view gets whatever instance the provider gives
 * at that moment.
 */
package com.jalteren.trafficlights.ui.views;

import javax.inject.Provider;

/**
 * Members injector of ParkingBlockDetailsView, named a factory: sets only the bus.
 */
public final class ParkingBlockDetailsFactory implements dagger.MembersInjector {
  private final Provider<com.squareup.otto.Bus> bus;

  @Override
  public final void injectMembers(Object object) {
    // The cast comes first: another type throws ClassCastException, while null goes on to the
    // explicit check.
    ParkingBlockDetailsView parkingBlockDetailsView = (ParkingBlockDetailsView)object;
    if (parkingBlockDetailsView == null)
      throw new NullPointerException("Cannot inject members into a null reference");
    parkingBlockDetailsView.eventBus = this.bus.get();
  }

  private ParkingBlockDetailsFactory(Provider<com.squareup.otto.Bus> busProvider) {
    assert busProvider != null;
    this.bus = busProvider;
  }

  public static dagger.MembersInjector<ParkingBlockDetailsView> create(Provider<com.squareup.otto.Bus> busProvider) {
    return new ParkingBlockDetailsFactory(busProvider);
  }
}
