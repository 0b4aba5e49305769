/*
 * ButterKnife binding for MapFiltersFragment. The constructor finds each of the ten filter views
 * in source, assigns it to the matching fragment field, attaches a click listener that calls the
 * fragment's handler, and keeps a private reference to every view. unbind undoes this: it nulls
 * the fragment fields, detaches and forgets the listeners, then lets the superclass binding clear
 * its own part. A binding can be unbound only once.
 */
package com.jalteren.trafficlights.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.trafficlights.R;

public class MapFiltersFragment_ViewBinding extends AppDialogFragment_ViewBinding {
  /**
   * Cleared by unbind, which is how a second unbind is detected.
   */
  private MapFiltersFragment target;

  /**
   * Each view is kept apart from the fragment field so its listener can still be removed after
   * that field is nulled.
   */
  private View accidentView;
  private View closureView;
  private View hazardView;
  private View congestionView;
  private View constructionView;
  private View eventView;
  private View policeView;
  private View cameraView;
  private View parkingView;
  private View slowdownsView;

  public MapFiltersFragment_ViewBinding(final MapFiltersFragment target, View source) {
    // The superclass binding runs first, so inherited bindings exist before this class binds its
    // own views.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if source has no view with this id, and the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.map_filter_accident, "field 'accidentButton' and method 'onAccidentFilterClicked'");
    // castView checks that the view is a TextView and throws, naming the field, if it is not.
    target.accidentButton = Utils.castView(view, R.id.map_filter_accident, "field 'accidentButton'", TextView.class);
    accidentView = view;
    // The debouncing listener ignores a click that comes too soon after another one, then calls
    // the fragment handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        // Uses the constructor's target parameter, not the field, so the listener keeps a
        // reference to the fragment until it is removed from the view.
        target.onAccidentFilterClicked();
      }
    });
    // The remaining nine views follow the same find, cast, store and listen steps, each with its
    // own id, field and handler.
    view = Utils.findRequiredView(source, R.id.map_filter_closure, "field 'roadClosureButton' and method 'onRoadClosuresFilterClicked'");
    target.roadClosureButton = Utils.castView(view, R.id.map_filter_closure, "field 'roadClosureButton'", TextView.class);
    closureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onRoadClosuresFilterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.map_filter_hazard, "field 'hazardButton' and method 'onHazardFilterClicked'");
    target.hazardButton = Utils.castView(view, R.id.map_filter_hazard, "field 'hazardButton'", TextView.class);
    hazardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onHazardFilterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.map_filter_congestion, "field 'congestionButton' and method 'onCongestionFilterClicked'");
    target.congestionButton = Utils.castView(view, R.id.map_filter_congestion, "field 'congestionButton'", TextView.class);
    congestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onCongestionFilterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.map_filter_construction, "field 'constructionButton' and method 'onConstructionFilterClicked'");
    target.constructionButton = Utils.castView(view, R.id.map_filter_construction, "field 'constructionButton'", TextView.class);
    constructionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onConstructionFilterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.map_filter_event, "field 'eventButton' and method 'onEventFilterClicked'");
    target.eventButton = Utils.castView(view, R.id.map_filter_event, "field 'eventButton'", TextView.class);
    eventView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onEventFilterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.map_filter_police, "field 'policeButton' and method 'onPoliceFilterClicked'");
    target.policeButton = Utils.castView(view, R.id.map_filter_police, "field 'policeButton'", TextView.class);
    policeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onPoliceFilterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.map_filter_camera, "field 'cameraButton' and method 'onCameraButtonFilterClicked'");
    target.cameraButton = Utils.castView(view, R.id.map_filter_camera, "field 'cameraButton'", TextView.class);
    cameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onCameraButtonFilterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.map_filter_lot, "field 'parkingButton' and method 'onParkingFilterClicked'");
    target.parkingButton = Utils.castView(view, R.id.map_filter_lot, "field 'parkingButton'", TextView.class);
    parkingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onParkingFilterClicked();
      }
    });
    // If a lookup throws partway through, the views bound before it keep their field assignments
    // and listeners, since nothing rolls them back.
    view = Utils.findRequiredView(source, R.id.map_filter_slowdowns, "field 'slowdownsButton' and method 'onDangerousSlowdownsClicked'");
    target.slowdownsButton = Utils.castView(view, R.id.map_filter_slowdowns, "field 'slowdownsButton'", TextView.class);
    slowdownsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onDangerousSlowdownsClicked();
      }
    });
  }

  @Override
  public void unbind() {
    final MapFiltersFragment target = this.target;
    // A second unbind finds target null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the rest of the work, so the binding counts as cleared even if a later step
    // fails.
    this.target = null;

    // Nulls the fragment's view fields so the fragment holds no views after its view is torn down.
    target.accidentButton = null;
    target.roadClosureButton = null;
    target.hazardButton = null;
    target.congestionButton = null;
    target.constructionButton = null;
    target.eventButton = null;
    target.policeButton = null;
    target.cameraButton = null;
    target.parkingButton = null;
    target.slowdownsButton = null;

    // Removing the listener is what drops the view's reference to the fragment, because each
    // listener captured target directly.
    accidentView.setOnClickListener(null);
    accidentView = null;
    closureView.setOnClickListener(null);
    closureView = null;
    hazardView.setOnClickListener(null);
    hazardView = null;
    congestionView.setOnClickListener(null);
    congestionView = null;
    constructionView.setOnClickListener(null);
    constructionView = null;
    eventView.setOnClickListener(null);
    eventView = null;
    policeView.setOnClickListener(null);
    policeView = null;
    cameraView.setOnClickListener(null);
    cameraView = null;
    parkingView.setOnClickListener(null);
    parkingView = null;
    slowdownsView.setOnClickListener(null);
    slowdownsView = null;

    // The superclass part is cleared last, mirroring the constructor, which bound it first.
    super.unbind();
  }
}
