/*
 * Builds the application's object graph by hand. The constructor turns the builder's modules and
 * context source into providers and members injectors, creating each one only after everything it
 * reads, and each inject method hands its target to one stored members injector. Providers wrapped
 * in DoubleCheck.provider hold one instance for the component's life, so the Bus,
 * AnalyticsTracker, SDK managers, favorites, cache, incidents and AlertPreferences are shared by
 * every injection target. ComponentManager fills the builder before calling the constructor.
 */
package com.jalteren.trafficlights.di;

import android.content.Context;

import com.jalteren.sdk.SearchManager;
import com.jalteren.sdk.UserManager;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.trafficlights.App;
import com.jalteren.trafficlights.AppMembersInjector;
import com.jalteren.trafficlights.analytics.AnalyticsTracker;
import com.jalteren.trafficlights.favorites.FavoriteLocationManager;
import com.jalteren.trafficlights.favorites.FavoriteLocationManagerMembersInjector;
import com.jalteren.trafficlights.favorites.edit.FavoriteAdapter;
import com.jalteren.trafficlights.favorites.edit.FavoriteAdapterMembersInjector;
import com.jalteren.trafficlights.incidents.CachedIncidentsManager;
import com.jalteren.trafficlights.preferences.AlertPreferences;
import com.jalteren.trafficlights.preferences.SharedPreferencesFactory;
import com.jalteren.trafficlights.preferences.SharedPreferencesHolder;
import com.jalteren.trafficlights.util.SupportManager;
import com.jalteren.trafficlights.util.UserManagerInjector;
import com.jalteren.trafficlights.ui.activities.FrueLightCycle;
import com.jalteren.trafficlights.ui.activities.FrueLightCycle_Factory;
import com.jalteren.trafficlights.ui.activities.FrueLightCycle_MembersInjector;
import com.jalteren.trafficlights.ui.activities.LocationLightCycle;
import com.jalteren.trafficlights.ui.activities.LocationLightCycleFactory;
import com.jalteren.trafficlights.ui.activities.LocationLightCycleMembersInjector;
import com.jalteren.trafficlights.ui.activities.LocationSettingsLightCycle;
import com.jalteren.trafficlights.ui.activities.LocationSettingsLightCycle_Factory;
import com.jalteren.trafficlights.ui.activities.LocationSettingsLightCycle_MembersInjector;
import com.jalteren.trafficlights.ui.activities.MainActivity;
import com.jalteren.trafficlights.ui.activities.MainActivityMapController;
import com.jalteren.trafficlights.ui.activities.MainActivityMapController_Factory;
import com.jalteren.trafficlights.ui.activities.MainActivityMapController_MembersInjector;
import com.jalteren.trafficlights.ui.activities.MainActivityMembersInjector;
import com.jalteren.trafficlights.ui.activities.MainActivityNavigationController;
import com.jalteren.trafficlights.ui.activities.MainActivityNavigationController_Factory;
import com.jalteren.trafficlights.ui.activities.MainActivityNavigationController_MembersInjector;
import com.jalteren.trafficlights.ui.activities.PlayServicesLightCycle;
import com.jalteren.trafficlights.ui.activities.PlayServicesLightCycleFactory;
import com.jalteren.trafficlights.ui.activities.ServiceLightCycle;
import com.jalteren.trafficlights.ui.activities.ServiceLightCycle_Factory;
import com.jalteren.trafficlights.ui.activities.ServiceLightCycle_MembersInjector;
import com.jalteren.trafficlights.ui.fragments.CameraDetailsFragment;
import com.jalteren.trafficlights.ui.fragments.CameraDetailsFragmentInjector;
import com.jalteren.trafficlights.ui.fragments.DangerousSlowdownDetailsFragment;
import com.jalteren.trafficlights.ui.fragments.DangerousSlowdownDetailsFragmentInjector;
import com.jalteren.trafficlights.ui.fragments.DangerousSlowdownsSettingsFragment;
import com.jalteren.trafficlights.ui.fragments.DangerousSlowdownsSettingsFragmentInjector;
import com.jalteren.trafficlights.ui.fragments.FavoriteLocationsFragment;
import com.jalteren.trafficlights.ui.fragments.FavoriteLocationsFragmentInjector;
import com.jalteren.trafficlights.ui.fragments.FavoriteLocationsListFragment;
import com.jalteren.trafficlights.ui.fragments.FavoriteLocationsListFragmentInjector;
import com.jalteren.trafficlights.ui.fragments.FrueFragment;
import com.jalteren.trafficlights.ui.fragments.FrueFragmentInjector;
import com.jalteren.trafficlights.ui.fragments.IncidentDetailsFragment;
import com.jalteren.trafficlights.ui.fragments.IncidentDetailsFragmentInjector;
import com.jalteren.trafficlights.ui.fragments.MainMapFragment;
import com.jalteren.trafficlights.ui.fragments.MainMapFragmentInjector;
import com.jalteren.trafficlights.ui.fragments.MapFiltersFragment;
import com.jalteren.trafficlights.ui.fragments.MapFiltersFragmentInjector;
import com.jalteren.trafficlights.ui.fragments.ParkingBlockDetailsFragment;
import com.jalteren.trafficlights.ui.fragments.ParkingBlockDetailsFragmentInjector;
import com.jalteren.trafficlights.ui.fragments.ParkingLotDetailsFragment;
import com.jalteren.trafficlights.ui.fragments.ParkingLotDetailsFragmentInjector;
import com.jalteren.trafficlights.ui.views.DangerousSlowdownDetailsView;
import com.jalteren.trafficlights.ui.views.FavoriteSection;
import com.jalteren.trafficlights.ui.views.FavoriteSectionFactory;
import com.jalteren.trafficlights.ui.views.IncidentDetailsFactory;
import com.jalteren.trafficlights.ui.views.IncidentDetailsView;
import com.jalteren.trafficlights.ui.views.ParkingBlockDetailsFactory;
import com.jalteren.trafficlights.ui.views.ParkingBlockDetailsView;
import com.jalteren.trafficlights.ui.views.ParkingLotDetailsFactory;
import com.jalteren.trafficlights.ui.views.ParkingLotDetailsView;

import javax.inject.Provider;

/**
 * Component implementation that wires the application's providers and members injectors.
 */
public final class ApplicationComponentImpl implements ApplicationComponent {
    /**
     * Provides the one Bus of this component; most injectors below read it, so it is assigned
     * before them.
     */
    private Provider<com.squareup.otto.Bus> serviceProvider;

    /**
     * Provides the AnalyticsTracker, cached so the App, handlers, filters, favorites and settings
     * share one.
     */
    private Provider<AnalyticsTracker> storeProvider;

    private dagger.MembersInjector<App> appMembersInjector;

    private Provider<UserManager> userManagerProvider;

    /**
     * Fills a SupportManager with the UserManager; only injectSettings uses it.
     */
    private dagger.MembersInjector<SupportManager> settingsMembersInjector;

    private Provider<Context> contextProvider;

    /**
     * One SupportManager per component, built from the search module and the context; only the
     * navigation controller's injector reads it.
     */
    private Provider<SupportManager> settingsProvider;

    private dagger.MembersInjector<MainActivityNavigationController> navigationInjector;

    private Provider<MainActivityNavigationController> navigationProvider;

    /**
     * PlayServicesLightCycle provider whose injector fills nothing; read by the location light
     * cycle and the main activity.
     */
    private Provider<PlayServicesLightCycle> stateProvider;

    private dagger.MembersInjector<LocationLightCycle> controllerInjector;

    private Provider<LocationLightCycle> controllerProvider;

    private dagger.MembersInjector<MainActivityMapController> mapControllerInjector;

    private Provider<MainActivityMapController> mapControllerProvider;

    private dagger.MembersInjector<ServiceLightCycle> handlerInjector;

    private Provider<ServiceLightCycle> handlerProvider;

    /**
     * Provides the SharedPreferencesHolder; only the FrueLightCycle injector reads it.
     */
    private Provider<SharedPreferencesHolder> trackerProvider;

    private dagger.MembersInjector<FrueLightCycle> dialogInjector;

    private Provider<FrueLightCycle> dialogProvider;

    private dagger.MembersInjector<LocationSettingsLightCycle> presenterInjector;

    private Provider<LocationSettingsLightCycle> presenterProvider;

    private Provider<SearchManager> searchManagerProvider;

    /**
     * One FavoriteLocationManager per component, shared by the main activity, main map, favorites
     * fragments and favorites editor.
     */
    private Provider<FavoriteLocationManager> favoritesProvider;

    private dagger.MembersInjector<MainActivity> mainActivityInjector;

    private dagger.MembersInjector<FrueFragment> frueFragmentInjector;

    /**
     * One ICacheManager per component; only incidentsProvider reads it.
     */
    private Provider<ICacheManager> cacheManagerProvider;

    /**
     * One CachedIncidentsManager, shared by the main map and the incident details view.
     */
    private Provider<CachedIncidentsManager> incidentsProvider;

    /**
     * Provides AlertPreferences, one per component, shared by the main map, map filters and
     * slowdown settings.
     */
    private Provider<AlertPreferences> dataProvider;

    private dagger.MembersInjector<MainMapFragment> mainMapInjector;

    private dagger.MembersInjector<MapFiltersFragment> mapFiltersInjector;

    private dagger.MembersInjector<FavoriteLocationsFragment> favoriteLocationsInjector;

    private dagger.MembersInjector<FavoriteLocationsListFragment> favoriteLocationsListInjector;

    private dagger.MembersInjector<FavoriteSection> favoriteSectionInjector;

    private dagger.MembersInjector<FavoriteAdapter> favoritesEditorInjector;

    private dagger.MembersInjector<FavoriteLocationManager> favoritesInjector;

    private dagger.MembersInjector<IncidentDetailsFragment> incidentDetailsFragmentInjector;

    private dagger.MembersInjector<IncidentDetailsView> incidentDetailsInjector;

    private dagger.MembersInjector<CameraDetailsFragment> cameraDetailsInjector;

    private dagger.MembersInjector<ParkingBlockDetailsFragment> parkingBlockDetailsFragmentInjector;

    private dagger.MembersInjector<ParkingBlockDetailsView> parkingBlockDetailsInjector;

    private dagger.MembersInjector<ParkingLotDetailsFragment> parkingLotDetailsFragmentInjector;

    private dagger.MembersInjector<ParkingLotDetailsView> parkingLotDetailsInjector;

    private dagger.MembersInjector<DangerousSlowdownDetailsFragment> slowdownDetailsFragmentInjector;

    private dagger.MembersInjector<DangerousSlowdownsSettingsFragment> slowdownsSettingsInjector;

    /**
     * Assigns every field once, in dependency order: a provider or injector is created only after
     * the fields it reads are set, because an unassigned field is still null and would be passed
     * as null into the factory. The factories' asserts catch that only when assertions are
     * enabled. Example: storeProvider reads contextProvider, so contextProvider is built first.
     */
    ApplicationComponentImpl(ApplicationComponentBuilder builder) {
        assert builder != null;
        // Adapts the builder's ContextProvider to a Provider; the component is captured once, and
        // each get calls getContext again with no caching.
        this.contextProvider =
                new dagger.internal.Factory() {
                    private final ContextProvider contextComponent = builder.contextComponent;

                    @Override
                    public final Object get() {
                        // A null context fails here with NullPointerException, before any factory
                        // receives it.
                        return (Context)
                                dagger.internal.Preconditions.checkNotNull(
                                        contextComponent.getContext(),
                                        "Cannot return null from a non-@Nullable component method");
                    }
                };
        // Cached, so every injector gets the same Bus and an event posted by one target reaches
        // subscribers registered by another.
        this.serviceProvider = dagger.internal.DoubleCheck.provider(ConfigFactory.create(builder.configModule));
        // Must follow contextProvider, which ReportFactory reads; cached so one tracker serves all
        // targets.
        this.storeProvider =
                dagger.internal.DoubleCheck.provider(ReportFactory.create(builder.serviceModule, contextProvider));
        // Fills the App with the Bus and tracker; ComponentManager runs it through injectApp right
        // after construction.
        this.appMembersInjector =
                AppMembersInjector.create(serviceProvider, storeProvider);
        // Uses the same jalterenModule as searchManagerProvider further down.
        this.userManagerProvider =
                dagger.internal.DoubleCheck.provider(UserManagerFactory.create(builder.jalterenModule));
        this.settingsMembersInjector =
                UserManagerInjector.create(userManagerProvider);
        this.settingsProvider =
                dagger.internal.DoubleCheck.provider(SupportHelperFactory.create(builder.searchModule, contextProvider));
        // Each _Factory provider below takes the matching members injector, so that injector is
        // created on the line before it.
        this.navigationInjector =
                MainActivityNavigationController_MembersInjector.create(settingsProvider);
        this.navigationProvider =
                MainActivityNavigationController_Factory.create(navigationInjector);
        // The double cast through the raw dagger.MembersInjector type only changes the generic type; the same
        // INSTANCE object also serves injectSlowdownDetails.
        this.stateProvider =
                PlayServicesLightCycleFactory.create(
                        (dagger.MembersInjector<PlayServicesLightCycle>) (dagger.MembersInjector) dagger.internal.MembersInjectors.noOp());
        // LocationLightCycle needs the Bus and the PlayServicesLightCycle provider, so
        // stateProvider has to exist first.
        this.controllerInjector =
                LocationLightCycleMembersInjector.create(serviceProvider, stateProvider);
        this.controllerProvider = LocationLightCycleFactory.create(controllerInjector);
        // The map controller reads controllerProvider, which is why the location light cycle is
        // wired before it.
        this.mapControllerInjector =
                MainActivityMapController_MembersInjector.create(serviceProvider, controllerProvider);
        this.mapControllerProvider = MainActivityMapController_Factory.create(mapControllerInjector);
        // ServiceLightCycle gets the shared Bus and AnalyticsTracker.
        this.handlerInjector =
                ServiceLightCycle_MembersInjector.create(serviceProvider, storeProvider);
        this.handlerProvider = ServiceLightCycle_Factory.create(handlerInjector);
        // Unlike the shared services, this provider is used without DoubleCheck.provider.
        this.trackerProvider = SharedPreferencesFactory.create(contextProvider);
        // FrueLightCycle needs the location light cycle, the preferences holder and the Bus; all
        // three are assigned above.
        this.dialogInjector =
                FrueLightCycle_MembersInjector.create(
                        controllerProvider, trackerProvider, serviceProvider);
        this.dialogProvider = FrueLightCycle_Factory.create(dialogInjector);
        // LocationSettingsLightCycle reads dialogProvider, so the FrueLightCycle chain must be
        // wired first.
        this.presenterInjector =
                LocationSettingsLightCycle_MembersInjector.create(
                        controllerProvider, dialogProvider, serviceProvider);
        this.presenterProvider = LocationSettingsLightCycle_Factory.create(presenterInjector);
        // Cached SearchManager from the same module object as the UserManager; it must exist
        // before favoritesProvider, which reads it.
        this.searchManagerProvider =
                dagger.internal.DoubleCheck.provider(SearchManagerFactory.create(builder.jalterenModule));
        // FavoritesFactory gets the context and the cached search manager; the DoubleCheck
        // wrapping keeps one favorites manager for the whole graph.
        this.favoritesProvider =
                dagger.internal.DoubleCheck.provider(
                        FavoritesFactory.create(builder.favoritesModule, contextProvider, searchManagerProvider));
        // The main activity's injector takes nine providers, all of which, favoritesProvider
        // included, must be assigned before this call.
        this.mainActivityInjector =
                MainActivityMembersInjector.create(
                        navigationProvider,
                        mapControllerProvider,
                        handlerProvider,
                        controllerProvider,
                        dialogProvider,
                        stateProvider,
                        presenterProvider,
                        serviceProvider,
                        favoritesProvider);
        this.frueFragmentInjector = FrueFragmentInjector.create(serviceProvider);
        // Must precede incidentsProvider, which reads it.
        this.cacheManagerProvider =
                dagger.internal.DoubleCheck.provider(CacheFactory.create(builder.cacheModule, contextProvider));
        this.incidentsProvider =
                dagger.internal.DoubleCheck.provider(
                        IncidentsFactory.create(builder.incidentsModule, serviceProvider, cacheManagerProvider));
        // AlertPreferences gets the context and the shared Bus; it must exist before the main map,
        // filters and slowdown settings injectors.
        this.dataProvider =
                dagger.internal.DoubleCheck.provider(DataFactory.create(builder.dataModule, contextProvider, serviceProvider));
        // The main map injector is the only one that gets favorites, incidents and alert
        // preferences together.
        this.mainMapInjector =
                MainMapFragmentInjector.create(
                        serviceProvider, favoritesProvider, incidentsProvider, dataProvider);
        this.mapFiltersInjector =
                MapFiltersFragmentInjector.create(serviceProvider, dataProvider, storeProvider);
        this.favoriteLocationsInjector =
                FavoriteLocationsFragmentInjector.create(serviceProvider, favoritesProvider);
        this.favoriteLocationsListInjector =
                FavoriteLocationsListFragmentInjector.create(
                        serviceProvider, storeProvider, favoritesProvider);
        // FavoriteSection views get the Bus and the tracker.
        this.favoriteSectionInjector =
                FavoriteSectionFactory.create(serviceProvider, storeProvider);
        this.favoritesEditorInjector =
                FavoriteAdapterMembersInjector.create(
                        favoritesProvider, storeProvider, serviceProvider);
        this.favoritesInjector =
                FavoriteLocationManagerMembersInjector.create(storeProvider, serviceProvider);
        this.incidentDetailsFragmentInjector = IncidentDetailsFragmentInjector.create(serviceProvider);
        // The incident details view reads only the cached incidents manager, not the Bus.
        this.incidentDetailsInjector = IncidentDetailsFactory.create(incidentsProvider);
        this.cameraDetailsInjector = CameraDetailsFragmentInjector.create(serviceProvider);
        this.parkingBlockDetailsFragmentInjector = ParkingBlockDetailsFragmentInjector.create(serviceProvider);
        this.parkingBlockDetailsInjector = ParkingBlockDetailsFactory.create(serviceProvider);
        this.parkingLotDetailsFragmentInjector = ParkingLotDetailsFragmentInjector.create(serviceProvider);
        this.parkingLotDetailsInjector = ParkingLotDetailsFactory.create(serviceProvider);
        this.slowdownDetailsFragmentInjector =
                DangerousSlowdownDetailsFragmentInjector.create(serviceProvider);
        this.slowdownsSettingsInjector =
                DangerousSlowdownsSettingsFragmentInjector.create(
                        serviceProvider, dataProvider, storeProvider);
    }

    /**
     * Returns an empty builder; its fields are package-private, so code in this package
     * (ComponentManager) fills them directly before calling the constructor.
     */
    public static ApplicationComponentBuilder builder() {
        return new ApplicationComponentBuilder();
    }

    /**
     * Each call goes through contextProvider to the builder's ContextProvider; nothing is cached.
     */
    @Override
    public final Context getContext() {
        return contextProvider.get();
    }

    /**
     * Delegates to the App injector built in the constructor; each inject method below follows the
     * same one-line pattern.
     */
    @Override
    public final void injectApp(App in) {
        appMembersInjector.injectMembers(in);
    }

    @Override
    public final void injectSettings(SupportManager in) {
        settingsMembersInjector.injectMembers(in);
    }

    @Override
    public final void injectMainActivity(MainActivity in) {
        mainActivityInjector.injectMembers(in);
    }

    @Override
    public final void injectFrueFragment(FrueFragment in) {
        frueFragmentInjector.injectMembers(in);
    }

    @Override
    public final void injectMainMap(MainMapFragment in) {
        mainMapInjector.injectMembers(in);
    }

    @Override
    public final void injectMapFilters(MapFiltersFragment in) {
        mapFiltersInjector.injectMembers(in);
    }

    @Override
    public final void injectFavoriteLocations(FavoriteLocationsFragment in) {
        favoriteLocationsInjector.injectMembers(in);
    }

    @Override
    public final void injectFavoriteLocationsList(FavoriteLocationsListFragment in) {
        favoriteLocationsListInjector.injectMembers(in);
    }

    @Override
    public final void injectFavoriteSection(FavoriteSection in) {
        favoriteSectionInjector.injectMembers(in);
    }

    @Override
    public final void injectFavoritesEditor(FavoriteAdapter in) {
        favoritesEditorInjector.injectMembers(in);
    }

    @Override
    public final void injectFavorites(FavoriteLocationManager in) {
        favoritesInjector.injectMembers(in);
    }

    @Override
    public final void injectIncidentDetailsFragment(IncidentDetailsFragment in) {
        incidentDetailsFragmentInjector.injectMembers(in);
    }

    @Override
    public final void injectIncidentDetails(IncidentDetailsView in) {
        incidentDetailsInjector.injectMembers(in);
    }

    @Override
    public final void injectCameraDetails(CameraDetailsFragment in) {
        cameraDetailsInjector.injectMembers(in);
    }

    @Override
    public final void injectParkingBlockDetailsFragment(ParkingBlockDetailsFragment in) {
        parkingBlockDetailsFragmentInjector.injectMembers(in);
    }

    @Override
    public final void injectParkingBlockDetails(ParkingBlockDetailsView in) {
        parkingBlockDetailsInjector.injectMembers(in);
    }

    @Override
    public final void injectParkingLotDetailsFragment(ParkingLotDetailsFragment in) {
        parkingLotDetailsFragmentInjector.injectMembers(in);
    }

    @Override
    public final void injectParkingLotDetails(ParkingLotDetailsView in) {
        parkingLotDetailsInjector.injectMembers(in);
    }

    @Override
    public final void injectSlowdownDetailsFragment(DangerousSlowdownDetailsFragment in) {
        slowdownDetailsFragmentInjector.injectMembers(in);
    }

    /**
     * No injector field exists for this view; the no-op injector leaves the target unchanged.
     */
    @Override
    public final void injectSlowdownDetails(DangerousSlowdownDetailsView in) {
        dagger.internal.MembersInjectors.noOp().injectMembers(in);
    }

    @Override
    public final void injectSlowdownsSettings(DangerousSlowdownsSettingsFragment in) {
        slowdownsSettingsInjector.injectMembers(in);
    }

    /**
     * Holds the modules and the context source; the constructor reads every field without null
     * checks, so all must be set first.
     */
    public static final class ApplicationComponentBuilder {
        ConfigModule configModule;

        ReportModule serviceModule;

        JalterenModule jalterenModule;

        SearchModule searchModule;

        FavoritesModule favoritesModule;

        CacheModule cacheModule;

        IncidentsModule incidentsModule;

        DataModule dataModule;

        /**
         * Source of the application Context; the constructor captures it inside contextProvider.
         */
        ContextProvider contextComponent;

        /**
         * Private, so instances come only from ApplicationComponentImpl.builder().
         */
        private ApplicationComponentBuilder() {}

    }
}
