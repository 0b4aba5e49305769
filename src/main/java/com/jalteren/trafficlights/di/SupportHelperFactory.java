/*
 * Supplies SupportManager instances for dependency injection. create wraps a Context provider, and
 * each get() call pulls a fresh Context from it and builds a new SupportManager, so nothing is
 * cached between calls. The checkNotNull call enforces the non-null contract of the providing
 * method before returning.
 */
package com.jalteren.trafficlights.di;

import android.content.Context;

import com.jalteren.trafficlights.util.SupportManager;

import javax.inject.Provider;

public final class SupportHelperFactory implements dagger.internal.Factory {
  private final SearchModule module;
  private final Provider<Context> contextProvider;

  @Override
  public final Object get() {
    Context context = contextProvider.get();
    return (SupportManager) dagger.internal.Preconditions.checkNotNull(new SupportManager(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private SupportHelperFactory(SearchModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static dagger.internal.Factory<SupportManager> create(SearchModule module, Provider<Context> contextProvider) {
    return new SupportHelperFactory(module, contextProvider);
  }
}
