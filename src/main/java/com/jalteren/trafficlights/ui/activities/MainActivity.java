/*
 * Hosts the main map screen. Its injected light cycles are bound by MainActivity$LightCycleBinder
 * and receive the activity's lifecycle. Between onStart and onStop the activity subscribes to bus
 * events that show the map fragment, add and select favorite locations, and open the favorites
 * list. Map and overlay work goes through MainActivityMapController, whose fragmentManager and
 * mapFragment fields it uses directly. A selected favorite is remembered so later updates to it
 * can refresh the title.
 */
package com.jalteren.trafficlights.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.di.ComponentManager;
import com.jalteren.trafficlights.events.AuthMarker;
import com.jalteren.trafficlights.events.FavoriteEventHolder;
import com.jalteren.trafficlights.events.FavoriteHolder;
import com.jalteren.trafficlights.events.LocationMarker;
import com.jalteren.trafficlights.events.SyncMarker;
import com.jalteren.trafficlights.events.ZendeskModule;
import com.jalteren.trafficlights.favorites.FavoriteLocation;
import com.jalteren.trafficlights.favorites.FavoriteLocationManager;
import com.jalteren.trafficlights.ui.fragments.FavoriteLocationsFragment;
import com.jalteren.trafficlights.ui.fragments.FavoriteLocationsListFragment;
import com.jalteren.trafficlights.ui.fragments.MainMapFragment;
import com.jalteren.trafficlights.ui.fragments.MapFiltersFragment;
import com.soundcloud.lightcycle.LightCycleAppCompatActivity;

import java.util.List;

import javax.inject.Inject;

public class MainActivity extends LightCycleAppCompatActivity<MainActivity>
{

    @Inject
    protected MainActivityNavigationController navigationController;

    @Inject
    protected MainActivityMapController mapController;

    @Inject
    protected ServiceLightCycle stateController;

    @Inject
    protected LocationLightCycle mapAvailability;

    @Inject
    protected FrueLightCycle preferences;

    @Inject
    protected PlayServicesLightCycle activityResultHandler;

    /**
     * Holds a LocationSettingsLightCycle; onActivityResult clears its pendingResult for request
     * code 1.
     */
    @Inject
    protected LocationSettingsLightCycle incidentsManager;

    @Inject
    protected com.squareup.otto.Bus bus;

    /**
     * Lazy, so the FavoriteLocationManager is created only when onAddLocation first needs it.
     */
    @Inject
    protected dagger.Lazy<FavoriteLocationManager> favoritesProvider;

    @BindView(R.id.snackbar_container)
    protected CoordinatorLayout snackbarContainer;

    protected FavoriteLocationsFragment favoriteLocationsFragment;

    /**
     * The favorite last selected through the bus, or null after a dismiss;
     * onFavoriteLocationUpdated compares against its uuid.
     */
    private FavoriteLocation selectedFavoriteLocation;

    @Override
    protected void setActivityContentView()
    {
        // Injection runs here, inside super.onCreate and before the light cycles are bound, so
        // every injected field is set by the time MainActivity$LightCycleBinder reads it.
        ComponentManager.INSTANCE.main().injectMainActivity(this);
        setContentView(R.layout.activity_main);
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Bound after super.onCreate because the content view is set in setActivityContentView;
        // star_tray must hold a FavoriteLocationsFragment, or the cast fails.
        ButterKnife.bind(this);
        this.favoriteLocationsFragment = (FavoriteLocationsFragment) getSupportFragmentManager().findFragmentById(R.id.star_tray);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Synced after state restore so the toggle icon matches the drawer; the navigation
        // controller may not have created a toggle.
        if (this.navigationController.drawerToggle != null) {
            this.navigationController.drawerToggle.syncState();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with bus.unregister(this) in onStop. Keep the two symmetric across start and stop.
        bus.register(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (this.navigationController.drawerToggle != null) {
            this.navigationController.drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onStop()
    {
        bus.unregister(this);
        super.onStop();
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open drawer and only otherwise takes the default action.
        if (this.navigationController.isDrawerOpen()) {
            this.navigationController.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch (item.getItemId()) {
            case R.id.layers:
                MapFiltersFragment.show(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Play services resolutions are handled first; only results it declines reach the
        // request-code switch, and codes other than 1 get the default handling.
        if (!PlayServicesLightCycle.handleResolution(this, requestCode, resultCode)) {
            LocationSettingsLightCycle requestLightCycle = this.incidentsManager;
            boolean handled;
            switch (requestCode) {
                case 1:
                    // Drops the light cycle's pending result whatever the resultCode or data.
                    requestLightCycle.pendingResult = null;
                    handled = true;
                    break;
                default:
                    handled = false;
                    break;
            }
            if (!handled) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onReady(LocationMarker event)
    {
        MainActivityMapController controller = this.mapController;
        // Reuses a map fragment found under the "map" tag and creates one only when none exists;
        // MainActivityMapController.onCreate removes that fragment when location permission is
        // missing.
        controller.mapFragment = (MainMapFragment) controller.fragmentManager.findFragmentByTag("map");
        if (controller.mapFragment == null) {
            controller.mapFragment = new MainMapFragment();
            controller.mapFragment.setArguments(new Bundle());
            // Committed synchronously so mapFragment is attached before anything else uses it, and
            // allowed after state saving so a late event does not throw.
            controller.fragmentManager.beginTransaction()
                    .add(R.id.map_container, controller.mapFragment, "map")
                    .commitNowAllowingStateLoss();
        }
    }

    @com.squareup.otto.Subscribe
    public void onAddLocation(AuthMarker event)
    {
        FavoriteLocationManager manager = this.favoritesProvider.get();
        boolean allowAdd = true;
        List<FavoriteLocation> favoriteLocations = manager.cache.getAll(FavoriteLocation.class);
        if (favoriteLocations != null) {
            if (!favoriteLocations.isEmpty()) {
                // Allows at most nine favorites: with 8 saved one more is added, with 9 the limit
                // message shows; a null or empty list always allows adding.
                allowAdd = favoriteLocations.size() < 9;
            }
        }

        if (!allowAdd) {
            Snackbar.make(this.snackbarContainer, R.string.favorite_limit_message, Snackbar.LENGTH_SHORT).show();
        } else {
            // The new favorite is placed at the current camera position, so mapFragment must
            // already exist (see onReady).
            manager.add(this.mapController.mapFragment.getCameraPosition(), getString(R.string.default_favorite_location_name, manager.nextOrder()));

            this.favoriteLocationsFragment.refreshSections();
            this.mapController.mapFragment.refreshFavoriteLocations();

            List<FavoriteLocation> locations = manager.getAll();
            // Takes the last element of getAll as the one just added; this activity's own
            // onSelectFavoriteLocation receives the post and selects it.
            this.bus.post(new FavoriteEventHolder(locations.get(locations.size() - 1)));
        }
    }

    @com.squareup.otto.Subscribe
    public void onSelectFavoriteLocation(FavoriteEventHolder favoriteEventHolder)
    {
        // Open detail overlays are popped before the camera moves to the favorite.
        this.mapController.clearOverlayFragments();
        this.mapController.mapFragment.animateToCameraPosition(favoriteEventHolder.favorite.cameraPosition);
        getSupportActionBar().setTitle(favoriteEventHolder.favorite.address);
        // Remembered so onFavoriteLocationUpdated can refresh the title when this favorite
        // changes.
        this.selectedFavoriteLocation = favoriteEventHolder.favorite;
    }

    @com.squareup.otto.Subscribe
    public void onDismissFavoriteLocation(SyncMarker event)
    {
        // Clears the title and the selection, so later updates no longer touch the title.
        getSupportActionBar().setTitle(null);
        this.selectedFavoriteLocation = null;
    }

    @com.squareup.otto.Subscribe
    public void onShowListView(ZendeskModule event)
    {
        this.mapController.clearOverlayFragments();
        // Added over the whole content view with a back-stack entry, so Back slides the list out
        // again.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom,
                        R.anim.slide_out_bottom)
                .add(android.R.id.content, new FavoriteLocationsListFragment(), "favorites_list_fragment")
                .addToBackStack(null)
                .commit();
    }

    @com.squareup.otto.Subscribe
    public void onFavoriteLocationUpdated(FavoriteHolder favoriteHolder)
    {
        if (this.selectedFavoriteLocation != null) {
            // Only an update to the selected favorite, matched by uuid, changes the title; the
            // stored copy is replaced so later comparisons use the new data.
            if (this.selectedFavoriteLocation.uuid.equals(favoriteHolder.favorite.uuid)) {
                getSupportActionBar().setTitle(favoriteHolder.favorite.address);
                this.selectedFavoriteLocation = favoriteHolder.favorite;
            }
        }
    }

}
