/*
 * Exposes the Context of an AppModule through ContextProvider, so ApplicationComponentImpl can
 * take its context from this component. getContext asks ContextFactory on every call.
 */
package com.jalteren.trafficlights.di;

import android.content.Context;

import javax.inject.Provider;

/**
 * Component that exposes the application context
 *
 */
public final class ContextComponent implements ContextProvider {
    private Provider<Context> contextProvider;

    ContextComponent(ContextComponentBuilder builder) {
        assert builder != null;
        this.contextProvider = ContextFactory.create(builder.appModule);
    }

    public static ContextComponentBuilder builder() {
        return new ContextComponentBuilder();
    }

    @Override
    public final Context getContext() {
        return contextProvider.get();
    }

    public static final class ContextComponentBuilder {
        /**
         * Must be set before the constructor, which hands it to ContextFactory.
         */
        AppModule appModule;

        private ContextComponentBuilder() {}

    }
}
