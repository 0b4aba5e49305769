/*
 * Fills nine injected fields of a MainActivity from nine providers, one field per provider. create
 * takes the providers in a fixed positional order and the private constructor stores them, so
 * callers must keep that order; since all nine provider types differ, a swapped argument would not
 * compile. Eight fields receive an object fetched during injectMembers, while the favorites field
 * receives a lazy wrapper, so its manager is only built when first requested.
 */
package com.jalteren.trafficlights.ui.activities;

import javax.inject.Provider;

import com.jalteren.trafficlights.favorites.FavoriteLocationManager;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

public final class MainActivityMembersInjector implements MembersInjector<MainActivity> {
  private final Provider<MainActivityNavigationController> navigationControllerProvider;
  private final Provider<MainActivityMapController> mapControllerProvider;
  private final Provider<ServiceLightCycle> sessionProvider;
  private final Provider<LocationLightCycle> locationLightCycleProvider;
  private final Provider<FrueLightCycle> trafficLightsProvider;
  private final Provider<PlayServicesLightCycle> playServicesLightCycleProvider;
  private final Provider<LocationSettingsLightCycle> navigationProvider;
  private final Provider<com.squareup.otto.Bus> eventBusProvider;
  private final Provider<FavoriteLocationManager> favoritesProvider;

  private MainActivityMembersInjector(
      Provider<MainActivityNavigationController> navigationControllerProvider,
      Provider<MainActivityMapController> mapControllerProvider,
      Provider<ServiceLightCycle> sessionProvider,
      Provider<LocationLightCycle> locationLightCycleProvider,
      Provider<FrueLightCycle> trafficLightsProvider,
      Provider<PlayServicesLightCycle> playServicesLightCycleProvider,
      Provider<LocationSettingsLightCycle> navigationProvider,
      Provider<com.squareup.otto.Bus> eventBusProvider,
      Provider<FavoriteLocationManager> favoritesProvider) {
    // The asserts only fire when the JVM runs with assertions enabled; otherwise a null provider
    // is stored and fails later at its get call in injectMembers.
    assert navigationControllerProvider != null;
    this.navigationControllerProvider = navigationControllerProvider;
    assert mapControllerProvider != null;
    this.mapControllerProvider = mapControllerProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert locationLightCycleProvider != null;
    this.locationLightCycleProvider = locationLightCycleProvider;
    assert trafficLightsProvider != null;
    this.trafficLightsProvider = trafficLightsProvider;
    assert playServicesLightCycleProvider != null;
    this.playServicesLightCycleProvider = playServicesLightCycleProvider;
    assert navigationProvider != null;
    this.navigationProvider = navigationProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert favoritesProvider != null;
    this.favoritesProvider = favoritesProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // A null activity is rejected before any field is touched, so a partial injection never
    // happens.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Field names don't follow the provider names: mapAvailability receives the
    // LocationLightCycle, preferences the FrueLightCycle and activityResultHandler the
    // PlayServicesLightCycle, so trace these assignments rather than the names to learn what a
    // field holds.
    instance.navigationController = navigationControllerProvider.get();
    instance.mapController = mapControllerProvider.get();
    instance.stateController = sessionProvider.get();
    instance.mapAvailability = locationLightCycleProvider.get();
    instance.preferences = trafficLightsProvider.get();
    instance.activityResultHandler = playServicesLightCycleProvider.get();
    instance.incidentsManager = navigationProvider.get();
    instance.bus = eventBusProvider.get();
    // DoubleCheck.lazy wraps the provider in a Lazy that calls get at most once and returns the
    // same FavoriteLocationManager afterwards, so the manager is not created during injection.
    instance.favoritesProvider = DoubleCheck.lazy(favoritesProvider);
  }

  public static MembersInjector<MainActivity> create(
      Provider<MainActivityNavigationController> navigationControllerProvider,
      Provider<MainActivityMapController> mapControllerProvider,
      Provider<ServiceLightCycle> sessionProvider,
      Provider<LocationLightCycle> locationLightCycleProvider,
      Provider<FrueLightCycle> trafficLightsProvider,
      Provider<PlayServicesLightCycle> playServicesLightCycleProvider,
      Provider<LocationSettingsLightCycle> navigationProvider,
      Provider<com.squareup.otto.Bus> eventBusProvider,
      Provider<FavoriteLocationManager> favoritesProvider) {
    return new MainActivityMembersInjector(
        navigationControllerProvider, 
        mapControllerProvider, 
        sessionProvider, 
        locationLightCycleProvider, 
        trafficLightsProvider, 
        playServicesLightCycleProvider, 
        navigationProvider, 
        eventBusProvider, 
        favoritesProvider);
  }
}
