/*
 * Injection factory for SharedPreferencesHolder. Each get() asks the Context provider for a
 * Context and returns a new holder, so nothing is cached between calls.
 */
package com.jalteren.trafficlights.preferences;

import android.content.Context;

import javax.inject.Provider;

public final class SharedPreferencesFactory implements dagger.internal.Factory {
  private final Provider<Context> contextProvider;

  @Override
  public final Object get() {
    return new SharedPreferencesHolder(contextProvider.get());
  }

  /**
   * Reached only through create.
   */
  private SharedPreferencesFactory(Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static dagger.internal.Factory<SharedPreferencesHolder> create(Provider<Context> contextProvider) {
    return new SharedPreferencesFactory(contextProvider);
  }
}
