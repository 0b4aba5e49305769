/*
 * Sets the two injected fields of a FavoriteSection. create is the only way to build one, since
 * the constructor is private, and it keeps the two providers it is given. Each injectMembers call
 * takes a fresh bus from its provider and makes a new lazy wrapper, so two sections never share
 * one memoized tracker wrapper.
 */
package com.jalteren.trafficlights.ui.views;

import com.jalteren.trafficlights.analytics.AnalyticsTracker;

import javax.inject.Provider;

/**
 * Members injector of FavoriteSection, named a factory: the bus is resolved with get(), the
 * tracker is handed over through DoubleCheck.lazy.
 */
public final class FavoriteSectionFactory implements dagger.MembersInjector {
  private final Provider<com.squareup.otto.Bus> bus;

  private final Provider<AnalyticsTracker> tracker;

  @Override
  public final void injectMembers(Object object) {
    // The cast runs before the null check, so an object of another type fails with
    // ClassCastException while null passes the cast and reaches the check.
    FavoriteSection favoriteSection = (FavoriteSection)object;
    if (favoriteSection == null)
      throw new NullPointerException("Cannot inject members into a null reference");
    favoriteSection.eventBus = this.bus.get();
    favoriteSection.analyticsProvider = dagger.internal.DoubleCheck.lazy(this.tracker);
  }

  private FavoriteSectionFactory(Provider<com.squareup.otto.Bus> busProvider, Provider<AnalyticsTracker> trackerProvider) {
    // Assertions run only with -ea, so otherwise a null provider is stored here and fails only
    // when injectMembers calls it.
    assert busProvider != null;
    this.bus = busProvider;
    assert trackerProvider != null;
    this.tracker = trackerProvider;
  }

  public static dagger.MembersInjector<FavoriteSection> create(Provider<com.squareup.otto.Bus> busProvider, Provider<AnalyticsTracker> trackerProvider) {
    return new FavoriteSectionFactory(busProvider, trackerProvider);
  }
}
