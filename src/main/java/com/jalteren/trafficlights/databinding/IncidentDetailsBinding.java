/*
 * Binds a LocalIncident to a details panel with a title and type icon, a secondary line, a summary
 * and a description, plus a scroll view and a button bar reached by id. All text comes from static
 * IncidentFormatter methods that each take a Context and the incident. Calling setIncident, or
 * setVariable with id 3, sets dirty bit 1 and requests a rebind, and the constructor and
 * invalidateAll set bit 2. executeBindings reads and clears the flags under the lock and, when bit
 * 1 or 2 is present, rewrites every text field and the title icon.
 */
package com.jalteren.trafficlights.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.util.IncidentFormatter;
import com.jalteren.trafficlights.incidents.LocalIncident;
import com.jalteren.trafficlights.ui.views.IncidentDetailsButtonBar;
import com.jalteren.trafficlights.ui.views.IncidentDetailsView;

public final class IncidentDetailsBinding extends ViewDataBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  public final IncidentDetailsButtonBar buttonBar;
  public final TextView description;
  /**
   * Bit 1 marks a new incident and bit 2 a full rebind.
   */
  private long dirtyFlags;
  public final ScrollView scrollView;
  public final TextView summary;
  private LocalIncident incident;
  private final IncidentDetailsView detailsView;
  public final TextView secondaryText;
  public final TextView title;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // The scroll view takes slot 5 and the button bar slot 6, found by id rather than by binding
    // tag, and neither is written by executeBindings.
    sViewsWithIds.put(R.id.details_scroll_view, 5);
    sViewsWithIds.put(R.id.button_bar, 6);
  }

  private IncidentDetailsBinding(android.databinding.DataBindingComponent bindingComponent,final View root) {
    super(bindingComponent, root, 0);
    this.dirtyFlags = -1L;
    // Seven slots: 0 is the root, 1 the title, 2 the secondary text, 3 the description and 4 the
    // summary, all from binding tags, then the two id-mapped views.
    final Object[] t = mapBindings(bindingComponent, root,  7, sIncludes, sViewsWithIds);
    this.buttonBar = (IncidentDetailsButtonBar) t[6];
    this.description = (TextView) t[3];
    this.description.setTag(null);
    this.scrollView = (ScrollView) t[5];
    this.summary = (TextView) t[4];
    this.summary.setTag(null);
    this.detailsView = (IncidentDetailsView) t[0];
    this.detailsView.setTag(null);
    this.secondaryText = (TextView) t[2];
    this.secondaryText.setTag(null);
    this.title = (TextView) t[1];
    this.title.setTag(null);
    setRootTag(root);
    // rebind dirty flags
    synchronized(this) {
      // Bit 2 makes the first pass fill every field.
      this.dirtyFlags = 2;
    }
    requestRebind();
  }
  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
      // This stays true until executeBindings clears the flags.
      return this.dirtyFlags != 0;
    }
  }
  @Override
  public final void invalidateAll() {
    synchronized(this) {
      this.dirtyFlags = 2;
    }
    requestRebind();
  }
  @Override
  public final boolean setVariable(final int variableId, final Object variable) {
    // Id 3 is the incident; other ids return false.
    if (variableId == 3) {
      setIncident((LocalIncident) variable);
      return true;
    }
    return false;
  }
  @Override
  protected final boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
    // No observable fields are tracked, so changes inside a LocalIncident are only shown after
    // setIncident or invalidateAll.
    return false;
  }
  public final void setIncident(final LocalIncident incident) {
    this.incident = incident;
    synchronized(this) {
      // This lock is shared with the read-and-clear in executeBindings(), so an incident set during a pass is
      // picked up by the next one.
      this.dirtyFlags |= 1;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }
  @Override
  protected final void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      // Copying and zeroing the flags in one locked step keeps bits that setters add during a pass
      // for the next pass.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    // field element declarations
    final LocalIncident incident = this.incident;
    String incidentTitle;
    String incidentTime;
    CharSequence incidentDistance;

    if ((dirtyFlags & 3) != 0) {
        // The local incidentTime holds getIncidentDescription's text and goes to secondaryText,
        // while incidentDistance goes to summary.
        incidentTitle = IncidentFormatter.getTitle(getRoot().getContext(), incident);
        incidentTime = IncidentFormatter.getIncidentDescription(getRoot().getContext(), incident);
        incidentDistance = IncidentFormatter.getDistanceText(getRoot().getContext(), incident);
    } else {
        // This branch runs only when neither bit 1 nor bit 2 is set, and then the block below
        // writes no views.
        incidentDistance = null;
        incidentTime = null;
        incidentTitle = null;
    }

    if ((dirtyFlags & 3) != 0) {
      // The description is formatted with the description view's own context, while the other
      // texts use the root's context.
      final String incidentDescription = IncidentFormatter.getDescription(this.description.getContext(), incident);
      // UGI incidents show their description in the details format, others show it as it is.
      this.description.setText(incident.isUgi() ? IncidentFormatter.formatDetails(this.description.getContext(), incidentDescription) : incidentDescription);
      // These three setText calls take the values computed above in one place, so the views are
      // updated together.
      android.databinding.adapters.TextViewBindingAdapter.setText(this.summary, incidentDistance);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.secondaryText, incidentTime);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.title, incidentTitle);
      int typeIcon;
      // Each of the eight listed types picks its detail icon, and any other type falls to 0.
      switch (incident.getType()) {
        case ROAD_CLOSURE:
          typeIcon = R.drawable.ic_incident_detail_road_closure;
          break;
        case LANE_CLOSURE:
          typeIcon = R.drawable.ic_incident_detail_lane_closure;
          break;
        case CONSTRUCTION:
          typeIcon = R.drawable.ic_incident_detail_construction;
          break;
        case EVENT:
          typeIcon = R.drawable.ic_incident_detail_event;
          break;
        case CONGESTION:
          typeIcon = R.drawable.ic_incident_detail_congestion;
          break;
        case ACCIDENT:
          typeIcon = R.drawable.ic_incident_detail_accident;
          break;
        case POLICE:
          typeIcon = R.drawable.ic_incident_detail_police;
          break;
        case HAZARD:
          typeIcon = R.drawable.ic_incident_detail_hazard;
          break;
        default:
          typeIcon = 0;
          break;
      }
      // The icon goes in the left position; 0 there means no drawable, so an unlisted type also
      // removes the icon of a previous incident.
      this.title.setCompoundDrawablesWithIntrinsicBounds(typeIcon, 0, 0, 0);
    }
  }
  public static IncidentDetailsBinding bind(final View view) {
    // This uses the default component held by DataBindingUtil.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  public static IncidentDetailsBinding bind(final View view, final android.databinding.DataBindingComponent bindingComponent) {
    // Only a view tagged as this layout's root is accepted; any other view throws before a binding
    // is made.
    if (!"layout/view_incident_details_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new IncidentDetailsBinding(bindingComponent, view);
  }
}
