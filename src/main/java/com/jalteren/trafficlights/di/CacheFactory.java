/*
 * Builds the cache manager used for incidents: a CacheManagerBuilder backed by the default store
 * named "local_incidents" for the context, with an expiration poll time of 3600000. Each get
 * builds a new one; the component wraps this in DoubleCheck.provider, so only one is built.
 */
package com.jalteren.trafficlights.di;

import android.content.Context;

import com.jalteren.sdk.cache.CacheManagerBuilder;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.cache.store.BackingStoreFactory;

import javax.inject.Provider;

public final class CacheFactory implements dagger.internal.Factory {
    private final CacheModule module;
    private final Provider<Context> contextProvider;

    @Override
    public final Object get() {
        Context context = contextProvider.get();

      return (ICacheManager) dagger.internal.Preconditions.checkNotNull(new CacheManagerBuilder()
              .setBackingStore(new BackingStoreFactory()
                      .getDefault(context, "local_incidents"))
              .setExpirationPollTime(3600000L).build(), "Cannot return null from a non-@Nullable @Provides method");
  }

    /**
     * The asserts run only when assertions are enabled.
     */
    private CacheFactory(CacheModule module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public static dagger.internal.Factory<ICacheManager> create(CacheModule module, Provider<Context> contextProvider) {
        return new CacheFactory(module, contextProvider);
    }
}
