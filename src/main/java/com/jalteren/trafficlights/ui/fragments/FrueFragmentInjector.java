/*
 * Sets a FrueFragment's bus from one provider, calling get() again on each injectMembers call;
 * create is the only entry point because the constructor is private.
 */
package com.jalteren.trafficlights.ui.fragments;

import javax.inject.Provider;

public final class FrueFragmentInjector implements dagger.MembersInjector {
  private final Provider<com.squareup.otto.Bus> bus;

  @Override
  public final void injectMembers(Object object) {
    FrueFragment frueFragment = (FrueFragment)object;
    // A null fragment is rejected with NullPointerException before the provider is touched.
    if (frueFragment == null)
      throw new NullPointerException("Cannot inject members into a null reference"); 
    frueFragment.bus = this.bus.get();
  }
  
  private FrueFragmentInjector(Provider<com.squareup.otto.Bus> busProvider) {
    assert busProvider != null;
    this.bus = busProvider;
  }
  
  public static dagger.MembersInjector<FrueFragment> create(Provider<com.squareup.otto.Bus> busProvider) {
    return new FrueFragmentInjector(busProvider);
  }
}
