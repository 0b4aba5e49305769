package com.jalteren.trafficlights.di;

import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.trafficlights.incidents.CachedIncidentsManager;

import javax.inject.Provider;

/**
 * The component passes this factory through b.a.a_2.a and gives the result to the main map and
 * incident details.
 */
public final class IncidentsFactory implements b.a.b_2 {
    private final IncidentsModule module;
    private final Provider<com.c.a.b_2> connectionProvider;
    private final Provider<ICacheManager> cacheManagerProvider;

    /**
     * Both providers are called on every get, connection first, and a new CachedIncidentsManager
     * is built from the results.
     */
    @Override
    public final Object get() {
        com.c.a.b_2 connection = connectionProvider.get();
        ICacheManager cacheManager = cacheManagerProvider.get();
        return (CachedIncidentsManager)
                b.a.d_2.a(
                        new CachedIncidentsManager(connection, cacheManager),
                        "Cannot return null from a non-@Nullable @Provides method");
  }

    private IncidentsFactory(
            IncidentsModule module,
            Provider<com.c.a.b_2> connectionProvider,
            Provider<ICacheManager> cacheManagerProvider) {
        assert module != null;
        this.module = module;
        assert connectionProvider != null;
        this.connectionProvider = connectionProvider;
        assert cacheManagerProvider != null;
        this.cacheManagerProvider = cacheManagerProvider;
  }

  public static b.a.b_2<CachedIncidentsManager> create(
      IncidentsModule module,
      Provider<com.c.a.b_2> connectionProvider,
      Provider<ICacheManager> cacheManagerProvider) {
    return new IncidentsFactory(module, connectionProvider, cacheManagerProvider);
  }
}
