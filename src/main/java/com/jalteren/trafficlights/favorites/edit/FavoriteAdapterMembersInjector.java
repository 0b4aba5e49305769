package com.jalteren.trafficlights.favorites.edit;

import com.jalteren.trafficlights.analytics.AnalyticsTracker;
import com.jalteren.trafficlights.favorites.FavoriteLocationManager;

import javax.inject.Provider;

/**
 * Fills FavoriteAdapter's three injected fields. The adapter's constructor needs favoriteManager
 * set before it loads the list.
 */
public final class FavoriteAdapterMembersInjector implements b.b_2<FavoriteAdapter> {
  private final Provider<com.c.a.b_2> busProvider;
private final Provider<FavoriteLocationManager> managerProvider;
private final Provider<AnalyticsTracker> analyticsProvider;

  private FavoriteAdapterMembersInjector(
      Provider<FavoriteLocationManager> managerProvider, Provider<AnalyticsTracker> analyticsProvider,Provider<com.c.a.b_2> busProvider      ) {  
    // These null checks run only when Java assertions are enabled.
    assert managerProvider != null;
    this.managerProvider = managerProvider;assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;assert busProvider != null;
    this.busProvider = busProvider;  
  }

  public static b.b_2<FavoriteAdapter> create(
       Provider<FavoriteLocationManager> managerProvider, Provider<AnalyticsTracker> analyticsProvider,Provider<com.c.a.b_2> busProvider      ) {  
    return new FavoriteAdapterMembersInjector(managerProvider, analyticsProvider,busProvider);  
  }

  @Override
  public void injectMembers(FavoriteAdapter instance) {  
    if (instance == null) {    
      throw new NullPointerException("Cannot inject members into a null reference");  
    }
      // favoriteManager and bus come from their providers at injection time. analyticsProvider is
      // passed to b.a.a_2.b instead of being called here.
      instance.favoriteManager = managerProvider.get();instance.analyticsLazy = (b.a.a_2.b(analyticsProvider));
    instance.bus = (busProvider.get());  
  }
}
