/*
 * Member injector for SupportManager that assigns its userManager field from a provider.
 * injectMembers rejects a null target and calls the provider on every injection, so whether the
 * same UserManager is reused depends on that provider.
 */
package com.jalteren.trafficlights.util;

import com.jalteren.sdk.UserManager;

import javax.inject.Provider;

public final class UserManagerInjector implements dagger.MembersInjector {
  @Override
  public final void injectMembers(Object object) {
    SupportManager instance = (SupportManager) object;
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.userManager = userManagerProvider.get();
  }

  private final Provider<UserManager> userManagerProvider;

  private UserManagerInjector(Provider<UserManager> userManagerProvider) {
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
  }

  public static dagger.MembersInjector<SupportManager> create(Provider<UserManager> userManagerProvider) {
    return new UserManagerInjector(userManagerProvider);
  }
}
