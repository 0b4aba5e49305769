/*
 * Supplies the three @Inject fields of FavoriteAdapter. Instances come only from create, because
 * the constructor is private, and injectMembers rejects a null target. The analytics tracker ends
 * up memoized: the DoubleCheck wrapper calls the provider on the first get() and reuses that
 * result.
 */
package com.jalteren.trafficlights.favorites.edit;

import com.jalteren.trafficlights.analytics.AnalyticsTracker;
import com.jalteren.trafficlights.favorites.FavoriteLocationManager;

import javax.inject.Provider;

public final class FavoriteAdapterMembersInjector implements dagger.MembersInjector<FavoriteAdapter> {
  private final Provider<com.squareup.otto.Bus> busProvider;
private final Provider<FavoriteLocationManager> managerProvider;
private final Provider<AnalyticsTracker> analyticsProvider;

  private FavoriteAdapterMembersInjector(
      Provider<FavoriteLocationManager> managerProvider, Provider<AnalyticsTracker> analyticsProvider,Provider<com.squareup.otto.Bus> busProvider      ) {  
    // Asserts run only when assertions are enabled. Otherwise a null provider surfaces as a
    // NullPointerException inside injectMembers.
    assert managerProvider != null;
    this.managerProvider = managerProvider;assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;assert busProvider != null;
    this.busProvider = busProvider;  
  }

  public static dagger.MembersInjector<FavoriteAdapter> create(
       Provider<FavoriteLocationManager> managerProvider, Provider<AnalyticsTracker> analyticsProvider,Provider<com.squareup.otto.Bus> busProvider      ) {  
    return new FavoriteAdapterMembersInjector(managerProvider, analyticsProvider,busProvider);  
  }

  @Override
  public void injectMembers(FavoriteAdapter instance) {  
    if (instance == null) {    
      throw new NullPointerException("Cannot inject members into a null reference");  
    }
      // favoriteManager and bus come from their providers at injection time. analyticsProvider is
      // passed to DoubleCheck.lazy instead of being called here.
      instance.favoriteManager = managerProvider.get();instance.analyticsLazy = (dagger.internal.DoubleCheck.lazy(analyticsProvider));
    instance.bus = (busProvider.get());  
  }
}
