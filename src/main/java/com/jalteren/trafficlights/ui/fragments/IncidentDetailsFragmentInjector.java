package com.jalteren.trafficlights.ui.fragments;

import javax.inject.Provider;

public final class IncidentDetailsFragmentInjector implements b.b_2 {
  private final Provider<com.c.a.b_2> bus;

  @Override
  public final void injectMembers(Object object) {
    // Only the bus field declared on MapItemDetailsFragmentBase is set. A null object passes the
    // cast and is rejected by the check below.
    MapItemDetailsFragmentBase mapItemDetailsFragmentBase = (IncidentDetailsFragment)object;
    if (mapItemDetailsFragmentBase == null)
      throw new NullPointerException("Cannot inject members into a null reference"); 
    mapItemDetailsFragmentBase.bus = this.bus.get();
  }
  
  private IncidentDetailsFragmentInjector(Provider<com.c.a.b_2> busProvider) {
    assert busProvider != null;
    this.bus = busProvider;
  }
  
  public static b.b_2<IncidentDetailsFragment> create(Provider<com.c.a.b_2> busProvider) {
    return new IncidentDetailsFragmentInjector(busProvider);
  }
}
