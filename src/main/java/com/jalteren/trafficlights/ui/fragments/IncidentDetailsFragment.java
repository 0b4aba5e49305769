/*
 * Details pager for the incidents found at one map point, built on MapItemDetailsFragmentBase,
 * from which items, viewPager, indicator and close() are inherited. newInstance stores the
 * incidents and location as arguments, onAttach asks the main component to inject the fragment,
 * and an Otto subscriber keeps the shown list in step with incident state changes.
 */
package com.jalteren.trafficlights.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;

import com.google.android.m4b.maps.model.LatLng;
import com.jalteren.sdk.model.Incident;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.di.ComponentManager;
import com.jalteren.trafficlights.incidents.CachedIncidentsManager;
import com.jalteren.trafficlights.incidents.IncidentStateChange;
import com.jalteren.trafficlights.incidents.LocalIncident;
import com.jalteren.trafficlights.ui.views.IncidentDetailsView;

import java.util.ArrayList;
import java.util.Arrays;

public final class IncidentDetailsFragment extends MapItemDetailsFragmentBase<Incident, IncidentDetailsView> {
  public static IncidentDetailsFragment newInstance(Incident[] incidents, LatLng location) {
    IncidentDetailsFragment incidentDetailsFragment = new IncidentDetailsFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelableArrayList(":data", new ArrayList<>(Arrays.asList(incidents)));
    bundle.putParcelable(":location", location);
    incidentDetailsFragment.setArguments(bundle);
    return incidentDetailsFragment;
  }
  
  @Override
  final int getLayoutId() {
    return R.layout.view_incident_details;
  }
  
  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    ComponentManager.INSTANCE.main().injectIncidentDetailsFragment(this);
  }
  
  @com.squareup.otto.Subscribe
  public final void onIncidentStateChanged(IncidentStateChange change) {
    PagerAdapter pagerAdapter = this.viewPager.getAdapter();
    int currentItem = this.viewPager.getCurrentItem();
    // The adapter is detached while items is edited and set back afterwards, which makes the pager
    // rebuild its pages from the changed list.
    this.viewPager.setAdapter(null);
    // Looks the changed incident up by id among the shown items; when none matches, index is -1,
    // so no state is written and the current page is kept.
    Incident incident = CachedIncidentsManager.findIncidentById(this.items, change.incident.getId());
    int index = this.items.indexOf(incident);
    switch (change.state) {
      case Confirmed:
      case Cleared:
        if (index >= 0 && incident instanceof LocalIncident)
          ((LocalIncident)incident).state = change.state; 
        break;
      // Any other state leaves the list alone but still goes through the pager rebuild below.
      default:
        break;
      case Deleted:
      case DeletePending:
        this.items.remove(incident);
        // Removing the last item closes the fragment and returns without reattaching the adapter.
        if (this.items.size() <= 0) {
          close();
          return;
        } 
        // Steps back one page when the removed item was at or before the current page, and
        // never goes below 0: page 3 becomes 2, and 0 stays 0.
        if (index >= 0 && index <= currentItem)
          currentItem = Math.max(currentItem - 1, 0);
        break;
    } 
    this.viewPager.setAdapter(pagerAdapter);
    this.viewPager.setCurrentItem(currentItem, false);
    this.indicator.notifyDataSetChanged();
  }
}
