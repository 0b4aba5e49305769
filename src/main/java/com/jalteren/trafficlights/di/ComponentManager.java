/*
 * Keeps the single root ApplicationComponent in an enum singleton. initialize builds a context
 * component from the App, fills every module of a fresh builder, constructs
 * ApplicationComponentImpl and then injects the App itself; main() returns whichever component is
 * current, and override swaps it. Until initialize or override runs, main() returns null.
 */
package com.jalteren.trafficlights.di;

import com.jalteren.trafficlights.App;

/**
 * Lookup access for application components
 *
 */
public enum ComponentManager {
    INSTANCE;

    // Root component for application
    private ApplicationComponent applicationComponent;

    /**
     * Calling it again builds a brand-new graph and replaces any component set by override.
     */
    public final void initialize(App app){
        AppModule appModule = new AppModule(app);
        ContextComponent.ContextComponentBuilder contextBuilder = ContextComponent.builder();
        contextBuilder.appModule = dagger.internal.Preconditions.checkNotNull(appModule);
        if (contextBuilder.appModule == null) {
            throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
        }
        ContextComponent contextComponent = new ContextComponent(contextBuilder);
        // The builder is fresh, so each module check below finds null and installs a default
        // module.
        ApplicationComponentImpl.ApplicationComponentBuilder builder = ApplicationComponentImpl.builder();
        builder.contextComponent = dagger.internal.Preconditions.checkNotNull(contextComponent);
        if (builder.configModule == null) {
            builder.configModule = new ConfigModule();
        }
        if (builder.serviceModule == null) {
            builder.serviceModule = new ReportModule();
        }
        if (builder.jalterenModule == null) {
            builder.jalterenModule = new JalterenModule();
        }
        if (builder.searchModule == null) {
            builder.searchModule = new SearchModule();
        }
        if (builder.favoritesModule == null) {
            builder.favoritesModule = new FavoritesModule();
        }
        if (builder.cacheModule == null) {
            builder.cacheModule = new CacheModule();
        }
        if (builder.incidentsModule == null) {
            builder.incidentsModule = new IncidentsModule();
        }
        if (builder.dataModule == null) {
            builder.dataModule = new DataModule();
        }
        if (builder.contextComponent == null) {
            throw new IllegalStateException(ContextProvider.class.getCanonicalName() + " must be set");
        }
        applicationComponent = new ApplicationComponentImpl(builder);
        // Must follow the assignment above, because main() reads the field.
        main().injectApp(app);
    }

    public final ApplicationComponent main() {
        return applicationComponent;
    }

    /**
     * Replaces the root component; a later initialize call would replace it again.
     */
    public final void override(ApplicationComponent override) {
        this.applicationComponent = override;
    }
}
