/*
 * Supplies an AnalyticsTracker built from the application context. With the component's caching,
 * the App, service light cycle, map filters, favorites and slowdown settings all share one
 * tracker.
 */
package com.jalteren.trafficlights.di;

import android.content.Context;

import com.jalteren.trafficlights.analytics.AnalyticsTracker;

import javax.inject.Provider;

public final class ReportFactory implements dagger.internal.Factory {
  private final ReportModule module;
  private final Provider<Context> contextProvider;

  /**
   * Each call builds a new AnalyticsTracker from the context; the component passes this factory
   * through DoubleCheck.provider.
   */
  @Override
  public final Object get() {
    Context context = contextProvider.get();
    return (AnalyticsTracker) dagger.internal.Preconditions.checkNotNull(
        new AnalyticsTracker(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Private, so create is the only way in; the asserts run only when assertions are enabled.
   */
  private ReportFactory(ReportModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static dagger.internal.Factory<AnalyticsTracker> create(
      ReportModule module, Provider<Context> contextProvider) {
    return new ReportFactory(module, contextProvider);
  }
}
