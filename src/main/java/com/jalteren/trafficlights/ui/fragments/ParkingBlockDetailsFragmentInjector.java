package com.jalteren.trafficlights.ui.fragments;

import javax.inject.Provider;

public final class ParkingBlockDetailsFragmentInjector implements b.b_2 {
  private final Provider<com.c.a.b_2> bus;

  @Override
  public final void injectMembers(Object object) {
    // Only the base class bus field is set. A null object passes the cast and is rejected by the
    // check below.
    MapItemDetailsFragmentBase mapItemDetailsFragmentBase = (ParkingBlockDetailsFragment)object;
    if (mapItemDetailsFragmentBase == null)
      throw new NullPointerException("Cannot inject members into a null reference"); 
    mapItemDetailsFragmentBase.bus = this.bus.get();
  }
  
  private ParkingBlockDetailsFragmentInjector(Provider<com.c.a.b_2> busProvider) {
    assert busProvider != null;
    this.bus = busProvider;
  }
  
  public static b.b_2<ParkingBlockDetailsFragment> create(Provider<com.c.a.b_2> busProvider) {
    return new ParkingBlockDetailsFragmentInjector(busProvider);
  }
}
