/*
 * Fills FavoriteLocationManager's injected fields from two providers. The bus is resolved at once.
 * The analytics tracker is wrapped so it is only obtained when analyticsLazy.get() is first
 * called, and is reused after that. create is the only way to build an instance, since the
 * constructor is private, and injectMembers rejects a null target with a NullPointerException.
 */
package com.jalteren.trafficlights.favorites;

import com.jalteren.trafficlights.analytics.AnalyticsTracker;

import javax.inject.Provider;

public final class FavoriteLocationManagerMembersInjector implements dagger.MembersInjector<FavoriteLocationManager> {
  private final Provider<com.squareup.otto.Bus> busProvider;
  private final Provider<AnalyticsTracker> analyticsProvider;

  private FavoriteLocationManagerMembersInjector(
       Provider<AnalyticsTracker> analyticsProvider,Provider<com.squareup.otto.Bus> busProvider      ) {  
    // These asserts are checked only when assertions are enabled at runtime. Otherwise a null
    // provider goes unnoticed until injectMembers uses it.
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;assert busProvider != null;
    this.busProvider = busProvider;  
  }

  public static dagger.MembersInjector<FavoriteLocationManager> create(
       Provider<AnalyticsTracker> analyticsProvider,Provider<com.squareup.otto.Bus> busProvider      ) {  
    return new FavoriteLocationManagerMembersInjector(analyticsProvider,busProvider);  
  }

  @Override
  public void injectMembers(FavoriteLocationManager instance) {  
    if (instance == null) {    
      throw new NullPointerException("Cannot inject members into a null reference");  
    }
      // analyticsProvider is passed to DoubleCheck.lazy rather than called here. bus takes
      // busProvider.get() at injection time.
      instance.analyticsLazy = (dagger.internal.DoubleCheck.lazy(analyticsProvider));
    instance.bus = (busProvider.get());  
  }
}
