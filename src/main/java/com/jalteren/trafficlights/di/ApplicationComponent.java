/*
 * Declares one inject method per target type that needs dependencies filled, plus the inherited
 * getContext, so whoever holds the component can both fill objects and supply a context.
 * ApplicationComponentImpl implements each method by passing the target to the members injector it
 * wired for that type. ComponentManager.main() returns the instance in use, and override can
 * replace it with any other implementation of this interface.
 */
package com.jalteren.trafficlights.di;

import com.jalteren.trafficlights.App;
import com.jalteren.trafficlights.favorites.FavoriteLocationManager;
import com.jalteren.trafficlights.favorites.edit.FavoriteAdapter;
import com.jalteren.trafficlights.util.SupportManager;
import com.jalteren.trafficlights.ui.activities.MainActivity;
import com.jalteren.trafficlights.ui.fragments.CameraDetailsFragment;
import com.jalteren.trafficlights.ui.fragments.DangerousSlowdownDetailsFragment;
import com.jalteren.trafficlights.ui.fragments.DangerousSlowdownsSettingsFragment;
import com.jalteren.trafficlights.ui.fragments.FavoriteLocationsFragment;
import com.jalteren.trafficlights.ui.fragments.FavoriteLocationsListFragment;
import com.jalteren.trafficlights.ui.fragments.FrueFragment;
import com.jalteren.trafficlights.ui.fragments.IncidentDetailsFragment;
import com.jalteren.trafficlights.ui.fragments.MainMapFragment;
import com.jalteren.trafficlights.ui.fragments.MapFiltersFragment;
import com.jalteren.trafficlights.ui.fragments.ParkingBlockDetailsFragment;
import com.jalteren.trafficlights.ui.fragments.ParkingLotDetailsFragment;
import com.jalteren.trafficlights.ui.views.DangerousSlowdownDetailsView;
import com.jalteren.trafficlights.ui.views.FavoriteSection;
import com.jalteren.trafficlights.ui.views.IncidentDetailsView;
import com.jalteren.trafficlights.ui.views.ParkingBlockDetailsView;
import com.jalteren.trafficlights.ui.views.ParkingLotDetailsView;

import javax.inject.Singleton;

/**
 * Injection targets of the application component
 */
@Singleton
public interface ApplicationComponent extends ContextProvider{

    // app components
    void injectApp(App in);

    /**
     * Each method fills the fields of an object that already exists; it creates nothing and
     * returns nothing.
     */
    void injectCameraDetails(CameraDetailsFragment in);

    void injectFavoritesEditor(FavoriteAdapter in);

    /**
     * The injector behind this fills a FavoriteLocationManager with the AnalyticsTracker and the
     * Bus.
     */
    void injectFavorites(FavoriteLocationManager in);

    /**
     * MainActivity gets the largest set: its light cycles, controllers, the Bus and the favorites
     * manager.
     */
    void injectMainActivity(MainActivity in);

    void injectFrueFragment(FrueFragment in);

    void injectMainMap(MainMapFragment in);

    void injectMapFilters(MapFiltersFragment in);

    void injectFavoriteLocations(FavoriteLocationsFragment in);

    void injectFavoriteLocationsList(FavoriteLocationsListFragment in);

    void injectIncidentDetailsFragment(IncidentDetailsFragment in);

    void injectSlowdownDetailsFragment(DangerousSlowdownDetailsFragment in);

    void injectParkingBlockDetailsFragment(ParkingBlockDetailsFragment in);

    void injectParkingLotDetailsFragment(ParkingLotDetailsFragment in);

    void injectSlowdownsSettings(DangerousSlowdownsSettingsFragment in);

    // Views
    void injectSlowdownDetails(DangerousSlowdownDetailsView in);

    void injectIncidentDetails(IncidentDetailsView in);

    void injectParkingBlockDetails(ParkingBlockDetailsView in);

    void injectParkingLotDetails(ParkingLotDetailsView in);

    void injectFavoriteSection(FavoriteSection in);

    /**
     * Fills the given SupportManager with the UserManager.
     */
    void injectSettings(SupportManager in);
}
