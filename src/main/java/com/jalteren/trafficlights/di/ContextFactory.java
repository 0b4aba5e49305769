/*
 * Supplies the Context from AppModule.provideContext on every call, without caching; a null result
 * throws NullPointerException with the @Provides message.
 */
package com.jalteren.trafficlights.di;

import android.content.Context;

public final class ContextFactory implements dagger.internal.Factory {
    private final AppModule module;

    @Override
    public final Object get() {
        return (Context) dagger.internal.Preconditions.checkNotNull(module.provideContext(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    private ContextFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    public static dagger.internal.Factory<Context> create(AppModule module) {
        return new ContextFactory(module);
    }
}
