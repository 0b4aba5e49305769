/*
 * Produces MainActivityNavigationController instances: get builds one with the no-argument
 * constructor and runs the MembersInjector from create over it. That sets only its lazy
 * SupportManager field; the view fields stay null until onCreate binds them.
 */
package com.jalteren.trafficlights.ui.activities;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class MainActivityNavigationController_Factory implements Factory<MainActivityNavigationController> {
  private final MembersInjector<MainActivityNavigationController> provider;

  @Override
  public final MainActivityNavigationController get() {
    return MembersInjectors.injectMembers(provider, new MainActivityNavigationController());
  }

  private MainActivityNavigationController_Factory(
      MembersInjector<MainActivityNavigationController> provider) {

    assert provider != null;
    this.provider = provider;
  }

  public static Factory<MainActivityNavigationController> create(
      MembersInjector<MainActivityNavigationController> provider) {
    return new MainActivityNavigationController_Factory(provider);
  }
}
