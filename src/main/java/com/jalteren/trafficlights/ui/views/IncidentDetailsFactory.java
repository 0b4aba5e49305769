/*
 * Sets the single injected field of an IncidentDetailsView from the provider handed to create. The
 * provider is asked again on each injectMembers call, so whether views share one manager depends
 * on that provider alone.
 */
package com.jalteren.trafficlights.ui.views;

import com.jalteren.trafficlights.incidents.CachedIncidentsManager;

import javax.inject.Provider;

/**
 * Members injector of IncidentDetailsView, named a factory: sets only the incidents manager.
 */
public final class IncidentDetailsFactory implements dagger.MembersInjector {
  private final Provider<CachedIncidentsManager> incidentManager;

  @Override
  public final void injectMembers(Object object) {
    // A wrong type fails at the cast with ClassCastException; null passes the cast and is stopped
    // by the check below.
    IncidentDetailsView incidentDetailsView = (IncidentDetailsView)object;
    if (incidentDetailsView == null)
      throw new NullPointerException("Cannot inject members into a null reference");
    incidentDetailsView.incidentManager = this.incidentManager.get();
  }

  private IncidentDetailsFactory(Provider<CachedIncidentsManager> incidentManagerProvider) {
    // Checked only when assertions are enabled; otherwise a null provider surfaces later as a
    // NullPointerException in injectMembers.
    assert incidentManagerProvider != null;
    this.incidentManager = incidentManagerProvider;
  }

  public static dagger.MembersInjector<IncidentDetailsView> create(Provider<CachedIncidentsManager> incidentManagerProvider) {
    return new IncidentDetailsFactory(incidentManagerProvider);
  }
}
