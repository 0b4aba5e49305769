/*
 * Builds AlertPreferences from the application context and the shared Bus. Each get reads both
 * providers and creates a new instance; the component caches it through DoubleCheck.provider, so
 * one instance serves the map, filter and slowdown settings injectors.
 */
package com.jalteren.trafficlights.di;

import android.content.Context;

import com.jalteren.trafficlights.preferences.AlertPreferences;

import javax.inject.Provider;

public final class DataFactory implements dagger.internal.Factory {
    private final DataModule module;
    private final Provider<Context> contextProvider;
    private final Provider<com.squareup.otto.Bus> connectionProvider;

    @Override
    public final Object get() {
        // Both providers are read on every get, so the context's ContextProvider is asked again
        // each time.
        Context context = contextProvider.get();
        com.squareup.otto.Bus connection = connectionProvider.get();
        return (AlertPreferences)
                dagger.internal.Preconditions.checkNotNull(
                        new AlertPreferences(context, connection),
                        "Cannot return null from a non-@Nullable @Provides method");
  }

    /**
     * The asserts run only when assertions are enabled; without them a null provider is stored and
     * fails at get.
     */
    private DataFactory(
            DataModule module,
            Provider<Context> contextProvider,
            Provider<com.squareup.otto.Bus> connectionProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert connectionProvider != null;
        this.connectionProvider = connectionProvider;
  }

  public static dagger.internal.Factory<AlertPreferences> create(
      DataModule module,
        Provider<Context> contextProvider,
        Provider<com.squareup.otto.Bus> connectionProvider) {
        return new DataFactory(module, contextProvider, connectionProvider);
    }
}
