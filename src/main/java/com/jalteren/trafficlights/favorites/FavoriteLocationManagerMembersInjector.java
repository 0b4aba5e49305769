package com.jalteren.trafficlights.favorites;

import com.jalteren.trafficlights.analytics.AnalyticsTracker;

import javax.inject.Provider;

/**
 * Fills FavoriteLocationManager's two injected fields from their providers.
 */
public final class FavoriteLocationManagerMembersInjector implements b.b_2<FavoriteLocationManager> {
  private final Provider<com.c.a.b_2> busProvider;
  private final Provider<AnalyticsTracker> analyticsProvider;

  private FavoriteLocationManagerMembersInjector(
       Provider<AnalyticsTracker> analyticsProvider,Provider<com.c.a.b_2> busProvider      ) {  
    // Java assertions run only when enabled, so otherwise these null checks do nothing.
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;assert busProvider != null;
    this.busProvider = busProvider;  
  }

  public static b.b_2<FavoriteLocationManager> create(
       Provider<AnalyticsTracker> analyticsProvider,Provider<com.c.a.b_2> busProvider      ) {  
    return new FavoriteLocationManagerMembersInjector(analyticsProvider,busProvider);  
  }

  @Override
  public void injectMembers(FavoriteLocationManager instance) {  
    if (instance == null) {    
      throw new NullPointerException("Cannot inject members into a null reference");  
    }
      // analyticsProvider is passed to b.a.a_2.b rather than called here. bus takes
      // busProvider.get() at injection time.
      instance.analyticsLazy = (b.a.a_2.b(analyticsProvider));
    instance.bus = (busProvider.get());  
  }
}
