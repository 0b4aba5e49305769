/*
 * Gives a ParkingLotDetailsView its bus. create wraps the provider, and each injectMembers call
 * asks it anew, so changing the field type on the view without changing this assignment would stop
 * it from compiling.
 */
package com.jalteren.trafficlights.ui.views;

import javax.inject.Provider;

/**
 * Members injector of ParkingLotDetailsView, named a factory: sets only the bus, held in the
 * view's presenter field.
 */
public final class ParkingLotDetailsFactory implements dagger.MembersInjector {
  private final Provider<com.squareup.otto.Bus> bus;

  @Override
  public final void injectMembers(Object object) {
    ParkingLotDetailsView parkingLotDetailsView = (ParkingLotDetailsView)object;
    if (parkingLotDetailsView == null)
      throw new NullPointerException("Cannot inject members into a null reference");
    // The view stores the bus in a field named presenter, so that field holds the event bus and
    // not a presenter object.
    parkingLotDetailsView.presenter = this.bus.get();
  }

  private ParkingLotDetailsFactory(Provider<com.squareup.otto.Bus> busProvider) {
    assert busProvider != null;
    this.bus = busProvider;
  }

  public static dagger.MembersInjector<ParkingLotDetailsView> create(Provider<com.squareup.otto.Bus> busProvider) {
    return new ParkingLotDetailsFactory(busProvider);
  }
}
