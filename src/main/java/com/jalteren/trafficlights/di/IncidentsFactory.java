/*
 * Builds CachedIncidentsManager from the shared Bus and the ICacheManager made by CacheFactory.
 * Each get reads both providers and constructs a new manager, so the single shared instance comes
 * from the caching the component adds. Because only this factory reads cacheManagerProvider, the
 * cache manager is first built when incidents are first provided.
 */
package com.jalteren.trafficlights.di;

import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.trafficlights.incidents.CachedIncidentsManager;

import javax.inject.Provider;

/**
 * The component passes this factory through DoubleCheck.provider and gives the result to the main map and
 * incident details.
 */
public final class IncidentsFactory implements dagger.internal.Factory {
    private final IncidentsModule module;
    private final Provider<com.squareup.otto.Bus> connectionProvider;
    private final Provider<ICacheManager> cacheManagerProvider;

    @Override
    public final Object get() {
        // Both dependencies are read before construction; each provider is cached in the
        // component, so repeated calls get the same Bus and cache.
        com.squareup.otto.Bus connection = connectionProvider.get();
        ICacheManager cacheManager = cacheManagerProvider.get();
        return (CachedIncidentsManager)
                dagger.internal.Preconditions.checkNotNull(
                        new CachedIncidentsManager(connection, cacheManager),
                        "Cannot return null from a non-@Nullable @Provides method");
  }

    /**
     * The asserts run only when assertions are enabled.
     */
    private IncidentsFactory(
            IncidentsModule module,
            Provider<com.squareup.otto.Bus> connectionProvider,
            Provider<ICacheManager> cacheManagerProvider) {
        assert module != null;
        this.module = module;
        assert connectionProvider != null;
        this.connectionProvider = connectionProvider;
        assert cacheManagerProvider != null;
        this.cacheManagerProvider = cacheManagerProvider;
  }

  public static dagger.internal.Factory<CachedIncidentsManager> create(
      IncidentsModule module,
      Provider<com.squareup.otto.Bus> connectionProvider,
      Provider<ICacheManager> cacheManagerProvider) {
    return new IncidentsFactory(module, connectionProvider, cacheManagerProvider);
  }
}
