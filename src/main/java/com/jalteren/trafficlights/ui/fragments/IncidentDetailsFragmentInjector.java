/*
 * Writes the bus into an IncidentDetailsFragment from one provider. The field sits on
 * MapItemDetailsFragmentBase, so the object is cast to the subclass but held as the base type.
 */
package com.jalteren.trafficlights.ui.fragments;

import javax.inject.Provider;

public final class IncidentDetailsFragmentInjector implements dagger.MembersInjector {
  private final Provider<com.squareup.otto.Bus> bus;

  @Override
  public final void injectMembers(Object object) {
    MapItemDetailsFragmentBase mapItemDetailsFragmentBase = (IncidentDetailsFragment)object;
    if (mapItemDetailsFragmentBase == null)
      throw new NullPointerException("Cannot inject members into a null reference"); 
    mapItemDetailsFragmentBase.bus = this.bus.get();
  }
  
  private IncidentDetailsFragmentInjector(Provider<com.squareup.otto.Bus> busProvider) {
    // The assertion runs only when assertions are enabled; otherwise a null provider is stored and
    // fails at get().
    assert busProvider != null;
    this.bus = busProvider;
  }
  
  public static dagger.MembersInjector<IncidentDetailsFragment> create(Provider<com.squareup.otto.Bus> busProvider) {
    return new IncidentDetailsFragmentInjector(busProvider);
  }
}
