/*
 * Dagger members injector that fills three fields of a DangerousSlowdownsSettingsFragment. The
 * event bus and the alert preferences are taken straight from their providers. The analytics
 * tracker is wrapped by DoubleCheck.lazy, so injection does not call the tracker provider; it is
 * called at most once, on the first get(), and later calls return the cached instance.
 */
package com.jalteren.trafficlights.ui.fragments;

import com.squareup.otto.Bus;
import com.jalteren.trafficlights.analytics.AnalyticsTracker;
import com.jalteren.trafficlights.preferences.AlertPreferences;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class DangerousSlowdownsSettingsFragmentInjector implements MembersInjector {
  private final Provider<Bus> busProvider;

  private final Provider<AlertPreferences> settingsProvider;

  private final Provider<AnalyticsTracker> eventDispatcherProvider;

  @Override
  public void injectMembers(final Object instance) {
    final DangerousSlowdownsSettingsFragment instance_ = (DangerousSlowdownsSettingsFragment)instance;
    // Casting null succeeds, so this check is what turns a null target into an exception; a
    // non-null object of another type fails earlier with a ClassCastException.
    if (instance_ == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance_.eventBus = busProvider.get();
    instance_.settingsStore = settingsProvider.get();
    // Unlike the other two fields, this one is not set from get() on its provider but from
    // DoubleCheck.lazy applied to the provider.
    instance_.trackerProvider = dagger.internal.DoubleCheck.lazy(eventDispatcherProvider);
  }

  private DangerousSlowdownsSettingsFragmentInjector(
      final Provider<Bus> busProvider,
      final Provider<AlertPreferences> settingsProvider,
      final Provider<AnalyticsTracker> eventDispatcherProvider) {
    // Each assert runs only with assertions enabled; without them a null provider is stored and
    // fails on first use.
    assert busProvider != null;
    this.busProvider = busProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert eventDispatcherProvider != null;
    this.eventDispatcherProvider = eventDispatcherProvider;
  }

  /**
   * The argument order matches the field order used by the constructor.
   */
  public static MembersInjector<DangerousSlowdownsSettingsFragment> create(Provider<Bus> busProvider, Provider<AlertPreferences> settingsProvider, Provider<AnalyticsTracker> eventDispatcherProvider) {
    return new DangerousSlowdownsSettingsFragmentInjector(busProvider, settingsProvider, eventDispatcherProvider);
  }
}
