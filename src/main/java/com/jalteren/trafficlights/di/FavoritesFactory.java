package com.jalteren.trafficlights.di;

import android.content.Context;

import com.jalteren.sdk.SearchManager;
import com.jalteren.trafficlights.favorites.FavoriteLocationManager;

import javax.inject.Provider;

public final class FavoritesFactory implements b.a.b_2 {
  private final FavoritesModule module;
  private final Provider<Context> contextProvider;
  private final Provider<SearchManager> searchManagerProvider;

  /**
   * Each call builds a new FavoriteLocationManager. The search manager provider is never called
   * here; it is handed on through b.a.a_2.b.
   */
  @Override
  public final Object get() {
    Context context = contextProvider.get();
    b.a_2 lazySearchManager =
        b.a.a_2.b(searchManagerProvider);
    return (FavoriteLocationManager)
        b.a.d_2.a(
            new FavoriteLocationManager(context, lazySearchManager),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Asserts only run with assertions enabled; otherwise null arguments are stored as is.
   */
  private FavoritesFactory(
      FavoritesModule module,
      Provider<Context> contextProvider,
      Provider<SearchManager> searchManagerProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert searchManagerProvider != null;
    this.searchManagerProvider = searchManagerProvider;
  }

  public static b.a.b_2<FavoriteLocationManager> create(
      FavoritesModule module,
      Provider<Context> contextProvider,
      Provider<SearchManager> searchManagerProvider) {
    return new FavoritesFactory(module, contextProvider, searchManagerProvider);
  }
}
