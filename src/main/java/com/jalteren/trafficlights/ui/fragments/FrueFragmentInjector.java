package com.jalteren.trafficlights.ui.fragments;

import javax.inject.Provider;

/**
 * Sets only the bus on a FrueFragment. The private constructor leaves create as the only way to
 * build one.
 */
public final class FrueFragmentInjector implements b.b_2 {
  private final Provider<com.c.a.b_2> bus;

  @Override
  public final void injectMembers(Object object) {
    FrueFragment frueFragment = (FrueFragment)object;
    if (frueFragment == null)
      throw new NullPointerException("Cannot inject members into a null reference"); 
    frueFragment.bus = this.bus.get();
  }
  
  private FrueFragmentInjector(Provider<com.c.a.b_2> busProvider) {
    assert busProvider != null;
    this.bus = busProvider;
  }
  
  public static b.b_2<FrueFragment> create(Provider<com.c.a.b_2> busProvider) {
    return new FrueFragmentInjector(busProvider);
  }
}
