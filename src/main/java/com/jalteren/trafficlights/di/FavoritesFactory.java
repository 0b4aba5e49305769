/*
 * Builds the FavoriteLocationManager from the context and a lazy handle on the SearchManager. The
 * component passes its cached searchManagerProvider and wraps this factory in
 * DoubleCheck.provider, so one favorites manager is shared by the main activity, map, favorites
 * fragments and editor.
 */
package com.jalteren.trafficlights.di;

import android.content.Context;

import com.jalteren.sdk.SearchManager;
import com.jalteren.trafficlights.favorites.FavoriteLocationManager;

import javax.inject.Provider;

public final class FavoritesFactory implements dagger.internal.Factory {
  private final FavoritesModule module;
  private final Provider<Context> contextProvider;
  private final Provider<SearchManager> searchManagerProvider;

  /**
   * Each call builds a new FavoriteLocationManager. The search manager provider is never called
   * here; it is handed on through DoubleCheck.lazy.
   */
  @Override
  public final Object get() {
    Context context = contextProvider.get();
    // DoubleCheck.lazy keeps the first SearchManager it returns, so the manager sees one instance
    // however often it asks.
    dagger.Lazy lazySearchManager =
        dagger.internal.DoubleCheck.lazy(searchManagerProvider);
    return (FavoriteLocationManager)
        dagger.internal.Preconditions.checkNotNull(
            new FavoriteLocationManager(context, lazySearchManager),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The asserts run only when assertions are enabled.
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

  public static dagger.internal.Factory<FavoriteLocationManager> create(
      FavoritesModule module,
      Provider<Context> contextProvider,
      Provider<SearchManager> searchManagerProvider) {
    return new FavoritesFactory(module, contextProvider, searchManagerProvider);
  }
}
