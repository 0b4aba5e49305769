package com.jalteren.trafficlights.di;

import android.content.Context;

import com.jalteren.trafficlights.analytics.AnalyticsTracker;

import javax.inject.Provider;

public final class ReportFactory implements b.a.b_2 {
  private final ReportModule module;
  private final Provider<Context> contextProvider;

  /**
   * Each call builds a new AnalyticsTracker from the context; the component passes this factory
   * through b.a.a_2.a.
   */
  @Override
  public final Object get() {
    Context context = contextProvider.get();
    return (AnalyticsTracker) b.a.d_2.a(
        new AnalyticsTracker(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ReportFactory(ReportModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static b.a.b_2<AnalyticsTracker> create(
      ReportModule module, Provider<Context> contextProvider) {
    return new ReportFactory(module, contextProvider);
  }
}
