/*
 * Hosts the main traffic map and connects its overlays to the Otto bus. onCreateView injects the
 * dependencies. onViewCreated then finds or adds a child map fragment, builds six overlays
 * (incidents, cameras, parking lots, on-street parking, dangerous slowdowns, favorites) on a
 * shared thread pool and adds them to that map. Marker and cluster clicks go out as holder events
 * on the bus, and user pans or double taps post a SyncMarker. In the other direction, subscriber
 * methods switch single overlays, change incident types or slowdown severity, and reload
 * favorites, but only between onResume and onPause.
 */
package com.jalteren.trafficlights.ui.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.OnMapReadyCallback;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.model.Camera;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.sdk.ui.map.MapFragmentBase;
import com.jalteren.sdk.ui.map.MarkerOverlay;
import com.jalteren.sdk.ui.map.MarkerOverlayFragment;
import com.jalteren.sdk.ui.map.incidents.IncidentsOverlay;
import com.jalteren.sdk.ui.map.on_street_parking.OnStreetParkingOverlay;
import com.jalteren.sdk.ui.map.parking.ParkingLotsOverlay;
import com.jalteren.sdk.ui.map.routes.RouteMapFragment;
import com.jalteren.sdk.ui.map.slowdowns.DangerousSlowdownsOverlay;
import com.jalteren.sdk.ui.map.traffic_cameras.TrafficCamerasOverlay;
import com.jalteren.sdk.utils.GroupNamingThreadFactory;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.di.ComponentManager;
import com.jalteren.trafficlights.events.BoolIntHolder;
import com.jalteren.trafficlights.events.BooleanHolder;
import com.jalteren.trafficlights.events.CameraListHolder;
import com.jalteren.trafficlights.events.FavoriteEventHolder;
import com.jalteren.trafficlights.events.FlagHolder;
import com.jalteren.trafficlights.events.IncidentListHolder;
import com.jalteren.trafficlights.events.IntHolder;
import com.jalteren.trafficlights.events.ParkingBlockListHolder;
import com.jalteren.trafficlights.events.ParkingLotListHolder;
import com.jalteren.trafficlights.events.SessionMarker;
import com.jalteren.trafficlights.events.SlowdownListHolder;
import com.jalteren.trafficlights.events.SyncMarker;
import com.jalteren.trafficlights.favorites.FavoriteLocation;
import com.jalteren.trafficlights.favorites.FavoriteLocationManager;
import com.jalteren.trafficlights.incidents.CachedIncidentsManager;
import com.jalteren.trafficlights.preferences.AlertPreferences;
import com.jalteren.trafficlights.ui.map.FavoriteClusterOverlay;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

public final class MainMapFragment extends Fragment implements OnMapReadyCallback, MapFragmentBase.IMapInteractionListener, MarkerOverlayFragment.MarkerOverlayReadyListener, FavoriteClusterOverlay.FavoriteClusterClickListener {
  /**
   * Set by the main component in onCreateView; the four injected fields are read when the overlays
   * are built in onViewCreated.
   */
  @Inject
  protected com.squareup.otto.Bus bus;
  
  @Inject
  protected FavoriteLocationManager favoriteManager;
  
  @Inject
  protected CachedIncidentsManager incidentManager;
  
  @Inject
  protected AlertPreferences filterSettings;
  
  /**
   * Child map fragment, found by tag or created in onViewCreated; every overlay is built on it and
   * added to it.
   */
  protected MarkerOverlayFragment markerOverlayFragment;
  
  /**
   * Each overlay field stays null until onViewCreated builds it, which is why the bus handlers
   * below check for null.
   */
  protected IncidentsOverlay incidentsOverlay;
  
  protected TrafficCamerasOverlay trafficCamerasOverlay;
  
  protected ParkingLotsOverlay parkingLotsOverlay;
  
  protected OnStreetParkingOverlay onStreetParkingOverlay;
  
  protected DangerousSlowdownsOverlay dangerousSlowdownsOverlay;
  
  protected FavoriteClusterOverlay favoriteLocationsOverlay;
  
  /**
   * One cached thread pool, made in onViewCreated and handed to all six overlays.
   */
  protected ExecutorService executorService;

  @Override
  public final void onResume() {
    super.onResume();
    // The fragment receives bus events only between onResume and onPause; events posted while it
    // is paused are not delivered here.
    this.bus.register(this);
  }
  
  @Override
  public final void onPause() {
    super.onPause();
    this.bus.unregister(this);
  }
  
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_map, container, false);
    // Injection must happen before onViewCreated, which reads incidentManager, filterSettings and
    // favoriteManager to build the overlays; moving it later would leave them null there.
    ComponentManager.INSTANCE.main().injectMainMap(this);
    return view;
  }
  
  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.executorService = Executors.newCachedThreadPool(new GroupNamingThreadFactory("MapOverlay", 4));
    // The tag lookup finds a map fragment that the child FragmentManager restored, for example
    // after a rotation, so a second one is not added.
    this.markerOverlayFragment = (MarkerOverlayFragment)getChildFragmentManager().findFragmentByTag(MarkerOverlayFragment.class.getName());
    if (this.markerOverlayFragment == null) {
      this.markerOverlayFragment = new RouteMapFragment();
      // The new fragment is tagged with the MarkerOverlayFragment class name so that the lookup
      // above finds it next time.
      getChildFragmentManager().beginTransaction().add(R.id.mapRoot, this.markerOverlayFragment, MarkerOverlayFragment.class.getName()).commit();
    } 
    this.markerOverlayFragment.enableCurrentLocationTracking(true);
    this.markerOverlayFragment.setMapInteractionListener(this);
    this.markerOverlayFragment.setMarkerOverlayReadyListener(this);
    // Keeps the map's other padding edges and replaces only the bottom one with the
    // map_logo_bottom_padding dimension.
    Rect rect = this.markerOverlayFragment.getMapPadding();
    rect.bottom = getContext().getResources().getDimensionPixelSize(R.dimen.map_logo_bottom_padding);
    this.markerOverlayFragment.setMapPadding(rect);
    this.markerOverlayFragment.addOnMapReadyListener(this);
    // Each overlay is set up the same way: its starting state comes from filterSettings, and its
    // click listener posts the clicked items with the tapped location on the bus, returning true
    // to mark the click as handled.
    this.incidentsOverlay = new IncidentsOverlay(this.markerOverlayFragment, getLoaderManager(), this.incidentManager, this.executorService, true);
    this.incidentsOverlay.setAllowedIncidentType(this.filterSettings.getAlertFlags());
    this.incidentsOverlay.setOnIncidentClickListener(new IncidentsOverlay.IOnIncidentClickListener() {
          @Override
          public final boolean onIncidentClicked(List<Incident> list, LatLng location) {
            MainMapFragment.this.bus.post(new IncidentListHolder(list, location));
            return true;
          }
        });
    this.trafficCamerasOverlay = new TrafficCamerasOverlay(this.markerOverlayFragment, getLoaderManager(), JalterenCore.getCameraManager(), this.executorService);
    this.trafficCamerasOverlay.setEnabled(this.filterSettings.getShowCameras());
    this.trafficCamerasOverlay.setOnCameraClickListener(new TrafficCamerasOverlay.IOnTrafficCameraClickListener() {
          @Override
          public final boolean onTrafficCameraClicked(List<Camera> list, LatLng location) {
            MainMapFragment.this.bus.post(new CameraListHolder(list, location));
            return true;
          }
        });
    // Both parking overlays share the one getShowParking setting.
    this.parkingLotsOverlay = new ParkingLotsOverlay(this.markerOverlayFragment, getLoaderManager(), JalterenCore.getParkingManager(), this.executorService, true, true);
    this.parkingLotsOverlay.setEnabled(this.filterSettings.getShowParking());
    this.parkingLotsOverlay.setOnParkingClickListener(new ParkingLotsOverlay.IOnParkingLotClickListener() {
          @Override
          public final boolean onParkingLotClicked(List<ParkingLot> list, LatLng location) {
            MainMapFragment.this.bus.post(new ParkingLotListHolder(list, location));
            return true;
          }
        });
    this.onStreetParkingOverlay = new OnStreetParkingOverlay(this.markerOverlayFragment, getLoaderManager(), JalterenCore.getParkingManager(), this.executorService, true, true);
    this.onStreetParkingOverlay.setEnabled(this.filterSettings.getShowParking());
    this.onStreetParkingOverlay.setOnClickListener(new OnStreetParkingOverlay.IOnParkingBlockClickListener() {
          @Override
          public final boolean onParkingBlockClicked(List<ParkingBlock> list, LatLng location) {
            MainMapFragment.this.bus.post(new ParkingBlockListHolder(list, location));
            return true;
          }
        });
    this.dangerousSlowdownsOverlay = new DangerousSlowdownsOverlay(this.markerOverlayFragment, getLoaderManager(), JalterenCore.getDangerousSlowdownsManager(), this.executorService);
    this.dangerousSlowdownsOverlay.setEnabled(this.filterSettings.getShowSlowdowns());
    // Slowdowns also take their starting severity from the preferences.
    this.dangerousSlowdownsOverlay.setSeverity(this.filterSettings.getSlowdownSeverity().get());
    this.dangerousSlowdownsOverlay.setOnDangerousSlowdownsClickListener(new DangerousSlowdownsOverlay.IOnDangerousSlowdownClickListener() {
          @Override
          public final boolean onDangerousSlowdownClicked(List<DangerousSlowdown> list, LatLng location) {
            MainMapFragment.this.bus.post(new SlowdownListHolder(list, location));
            return true;
          }
        });
    this.favoriteLocationsOverlay = new FavoriteClusterOverlay(this.markerOverlayFragment, getLoaderManager(), this.favoriteManager, this.executorService);
    // Favorites have no preference flag and start enabled; clicks on their clusters come back to
    // onClusterClick.
    this.favoriteLocationsOverlay.setEnabled(true);
    this.favoriteLocationsOverlay.setClusterClickListener(this);
    // Overlays are added once they are configured, and overlay refresh is switched on only after
    // all six are in.
    this.markerOverlayFragment.addOverlay(this.incidentsOverlay);
    this.markerOverlayFragment.addOverlay(this.trafficCamerasOverlay);
    this.markerOverlayFragment.addOverlay(this.parkingLotsOverlay);
    this.markerOverlayFragment.addOverlay(this.onStreetParkingOverlay);
    this.markerOverlayFragment.addOverlay(this.dangerousSlowdownsOverlay);
    this.markerOverlayFragment.addOverlay(this.favoriteLocationsOverlay);
    this.markerOverlayFragment.setOverlaysRefreshEnabled(true);
  }
  
  @Override
  public final void onMapReady(GoogleMap map) {
    // Refreshes every added overlay as soon as the map is ready.
    this.markerOverlayFragment.refreshOverlays(true);
  }
  
  @Override
  public final void onMarkerOverlayReady(GoogleMap map, MarkerOverlay overlay) {
    // Clustering is turned off only for the slowdowns overlay, when it reports ready; the other
    // overlays keep their own setting.
    if (overlay instanceof DangerousSlowdownsOverlay)
      ((DangerousSlowdownsOverlay)overlay).setClusteringEnabled(false); 
  }
  
  @Override
  public final void onUserPan() {
    // Pan and double tap post the same SyncMarker, built with no arguments.
    this.bus.post(new SyncMarker());
  }
  
  @Override
  public final void onUserDoubleTap() {
    this.bus.post(new SyncMarker());
  }
  
  public final CameraPosition getCameraPosition() {
    // Copies the map fragment's target, tilt, bearing and zoom into a new CameraPosition through
    // the builder's one-letter setters. The zoom is unboxed with floatValue, so a null zoom level
    // throws NullPointerException.
    return new CameraPosition.Builder()
      .a(this.markerOverlayFragment.getCameraPosition())
      .b(this.markerOverlayFragment.getCameraTilt())
      .c(this.markerOverlayFragment.getCameraBearing())
      .a(this.markerOverlayFragment.getCurrentZoomLevel().floatValue())
      .a();
  }
  
  public final void animateToCameraPosition(CameraPosition position) {
    // Moves the map to the given position, passing its target, and its zoom, c and d fields as
    // boxed Floats.
    this.markerOverlayFragment.animateToLocation(position.target, Float.valueOf(position.zoom), Float.valueOf(position.c), Float.valueOf(position.d));
  }
  
  @Override
  public final boolean onClusterClick(List<FavoriteLocation> locations) {
    // Only the first favorite of a cluster is posted; an empty list posts nothing and returns
    // false, leaving the click unhandled.
    boolean handled = false;
    FavoriteLocation favoriteLocation = locations.isEmpty() ? null : locations.get(0);
    if (favoriteLocation != null) {
      handled = true;
      this.bus.post(new FavoriteEventHolder(favoriteLocation));
    } 
    return handled;
  }
  
  public final void refreshFavoriteLocations() {
    this.favoriteLocationsOverlay.refresh(true);
  }
  
  @com.squareup.otto.Subscribe
  public final void onRefreshFavoriteLocations(SessionMarker event) {
    // A SessionMarker on the bus reloads the favorites overlay.
    refreshFavoriteLocations();
  }
  
  @com.squareup.otto.Subscribe
  public final void onDisplayIncidentTypeChanged(IntHolder event) {
    // The count carries the allowed incident types, and 0 hides incidents. For example, count 0
    // passes an empty list to updateOverlay, sets the types to 0 and disables the overlay; any
    // other value passes null, sets those types and enables it. refresh(true) runs in both cases.
    int incidentType = event.count;
    // Returns early if an event arrives before onViewCreated has built the overlay.
    if (this.incidentsOverlay == null)
      return; 
    boolean enabled = (incidentType != 0);
    List list = enabled ? null : Collections.emptyList();
    this.incidentsOverlay.updateOverlay(list);
    this.incidentsOverlay.setAllowedIncidentType(incidentType);
    this.incidentsOverlay.setEnabled(enabled);
    this.incidentsOverlay.refresh(true);
  }
  
  @com.squareup.otto.Subscribe
  public final void onDisplayCameraStatusChanged(BooleanHolder event) {
    if (this.trafficCamerasOverlay == null)
      return; 
    boolean enabled = event.enabled;
    // Works like the incidents handler: disabling passes an empty list, enabling passes null, then
    // the enabled state is set and the overlay refreshed.
    List list = enabled ? null : Collections.emptyList();
    this.trafficCamerasOverlay.updateOverlay(list);
    this.trafficCamerasOverlay.setEnabled(enabled);
    this.trafficCamerasOverlay.refresh(true);
  }
  
  @com.squareup.otto.Subscribe
  public final void onDisplayParkingEnabled(FlagHolder event) {
    List lotItems;
    List blockItems;
    boolean enabled;
    // One FlagHolder drives both parking overlays, each guarded on its own; noItems stays null, so
    // enabling passes null to both.
    List noItems = null;
    if (this.parkingLotsOverlay != null) {
      enabled = event.enabled;
      lotItems = enabled ? null : Collections.emptyList();
      this.parkingLotsOverlay.updateOverlay(lotItems);
      this.parkingLotsOverlay.setEnabled(enabled);
      this.parkingLotsOverlay.refresh(true);
    } 
    if (this.onStreetParkingOverlay != null) {
      enabled = event.enabled;
      blockItems = enabled ? noItems : Collections.emptyList();
      this.onStreetParkingOverlay.updateOverlay(blockItems);
      this.onStreetParkingOverlay.setEnabled(enabled);
      this.onStreetParkingOverlay.refresh(true);
    } 
  }
  
  @com.squareup.otto.Subscribe
  public final void onDisplayDangerousSlowdownsStatusChanged(BoolIntHolder event) {
    if (this.dangerousSlowdownsOverlay == null)
      return; 
    boolean enabled = event.enabled;
    List list = enabled ? null : Collections.emptyList();
    this.dangerousSlowdownsOverlay.updateOverlay(list);
    this.dangerousSlowdownsOverlay.setEnabled(enabled);
    // Severity is applied on every event, whether slowdowns are being enabled or disabled.
    this.dangerousSlowdownsOverlay.setSeverity(event.severity);
    this.dangerousSlowdownsOverlay.refresh(true);
  }
}
