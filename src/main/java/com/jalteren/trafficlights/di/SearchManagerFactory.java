/*
 * Exposes the SDK SearchManager from JalterenCore to the graph. A null from JalterenCore throws
 * NullPointerException with the @Provides message when the provider is read.
 */
package com.jalteren.trafficlights.di;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.SearchManager;

public final class SearchManagerFactory implements dagger.internal.Factory {
  private final JalterenModule module;

  /**
   * Asks JalterenCore on every call; the component passes this factory through DoubleCheck.provider.
   */
  @Override
  public final Object get() {
    return (SearchManager) dagger.internal.Preconditions.checkNotNull(
        JalterenCore.getSearchManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private SearchManagerFactory(JalterenModule module) {
    assert module != null;
    this.module = module;
  }

  public static dagger.internal.Factory<SearchManager> create(JalterenModule module) {
    return new SearchManagerFactory(module);
  }
}
