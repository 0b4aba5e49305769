/*
 * Writes the bus into a ParkingBlockDetailsFragment from one provider. The field belongs to
 * MapItemDetailsFragmentBase, so the object is cast to the subclass but held as the base type.
 */
package com.jalteren.trafficlights.ui.fragments;

import javax.inject.Provider;

public final class ParkingBlockDetailsFragmentInjector implements dagger.MembersInjector {
  private final Provider<com.squareup.otto.Bus> bus;

  @Override
  public final void injectMembers(Object object) {
    // The cast to the subclass still rejects any other type with ClassCastException.
    MapItemDetailsFragmentBase mapItemDetailsFragmentBase = (ParkingBlockDetailsFragment)object;
    if (mapItemDetailsFragmentBase == null)
      throw new NullPointerException("Cannot inject members into a null reference"); 
    mapItemDetailsFragmentBase.bus = this.bus.get();
  }
  
  private ParkingBlockDetailsFragmentInjector(Provider<com.squareup.otto.Bus> busProvider) {
    assert busProvider != null;
    this.bus = busProvider;
  }
  
  public static dagger.MembersInjector<ParkingBlockDetailsFragment> create(Provider<com.squareup.otto.Bus> busProvider) {
    return new ParkingBlockDetailsFragmentInjector(busProvider);
  }
}
