/*
 * Gives a MainActivityNavigationController its ratingsProvider field, built from a Provider of
 * SupportManager passed to create.
 */
package com.jalteren.trafficlights.ui.activities;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import com.jalteren.trafficlights.util.SupportManager;

import javax.inject.Provider;

public final class MainActivityNavigationController_MembersInjector implements MembersInjector<MainActivityNavigationController> {
  private final Provider<SupportManager> ratingsProvider;

  @Override
  public final void injectMembers(MainActivityNavigationController instance) {
    // A null target is rejected before any field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }

    // DoubleCheck.lazy creates the SupportManager on the first get and returns that same object
    // for later gets through this field.
    instance.ratingsProvider = DoubleCheck.lazy(ratingsProvider);
  }

  private MainActivityNavigationController_MembersInjector(
      Provider<SupportManager> ratingsProvider) {

    assert ratingsProvider != null;
    this.ratingsProvider = ratingsProvider;
  }

  public static MembersInjector<MainActivityNavigationController> create(
      Provider<SupportManager> ratingsProvider) {
    return new MainActivityNavigationController_MembersInjector(ratingsProvider);
  }
}
