package com.jalteren.trafficlights.di;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.SearchManager;

public final class SearchManagerFactory implements b.a.b_2 {
  private final JalterenModule module;

  /**
   * Asks JalterenCore on every call; the component passes this factory through b.a.a_2.a.
   */
  @Override
  public final Object get() {
    return (SearchManager) b.a.d_2.a(
        JalterenCore.getSearchManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private SearchManagerFactory(JalterenModule module) {
    assert module != null;
    this.module = module;
  }

  public static b.a.b_2<SearchManager> create(JalterenModule module) {
    return new SearchManagerFactory(module);
  }
}
