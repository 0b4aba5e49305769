/*
 * Dagger members injector that fills the bus field of a DangerousSlowdownDetailsFragment from a
 * provider, with create as the only way to build one.
 */
package com.jalteren.trafficlights.ui.fragments;

import com.squareup.otto.Bus;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class DangerousSlowdownDetailsFragmentInjector implements MembersInjector {
  private final Provider<Bus> busProvider;

  @Override
  public void injectMembers(final Object instance) {
    final DangerousSlowdownDetailsFragment instance_ = (DangerousSlowdownDetailsFragment)instance;
    // A null argument passes the cast unchanged, so this check is what rejects it.
    if (instance_ == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance_.bus = busProvider.get();
  }

  private DangerousSlowdownDetailsFragmentInjector(
      final Provider<Bus> busProvider) {
    // Evaluated only when assertions are enabled; otherwise a null provider shows up later as a
    // NullPointerException in injectMembers.
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  public static MembersInjector<DangerousSlowdownDetailsFragment> create(Provider<Bus> busProvider) {
    return new DangerousSlowdownDetailsFragmentInjector(busProvider);
  }
}
