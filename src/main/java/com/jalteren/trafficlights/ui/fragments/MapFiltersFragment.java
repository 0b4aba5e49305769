/*
 * Dialog for switching map layers on and off. On opening it reads the current preferences, keeps a
 * snapshot of them and marks each toggle from them. Each tap flips a toggle and writes the
 * matching preference at once. When the view is destroyed it compares the preferences with the
 * snapshot, posts one bus event per changed value, each with its own holder class, and logs one
 * analytics event if the alert flags, parking or cameras changed.
 */
package com.jalteren.trafficlights.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.otto.Bus;
import com.jalteren.sdk.utils.Flags;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.analytics.AnalyticsTracker;
import com.jalteren.trafficlights.analytics.MapFilterMenuEvent;
import com.jalteren.trafficlights.di.ComponentManager;
import com.jalteren.trafficlights.events.BoolIntHolder;
import com.jalteren.trafficlights.events.BooleanHolder;
import com.jalteren.trafficlights.events.FlagHolder;
import com.jalteren.trafficlights.events.IntHolder;
import com.jalteren.trafficlights.preferences.AlertPreferences;

import javax.inject.Inject;

import dagger.Lazy;

public class MapFiltersFragment extends AppDialogFragment {
    /**
     * Tag under which show adds the dialog and later looks for an earlier instance.
     */
    public final static String fragmentTag = MapFiltersFragment.class.getName();

    /**
     * Any fragment already under the tag is dismissed first, so repeated calls replace the dialog
     * rather than stacking copies. show(transaction, tag) adds the new one to that transaction and
     * commits it.
     */
    public static void show(FragmentActivity activity) {
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        final Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if(fragment != null && fragment instanceof DialogFragment) {
            ((DialogFragment)fragment).dismiss();
        }
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Fragment.instantiate builds the fragment through its public no-argument constructor.
        final MapFiltersFragment filtersFragment =
                (MapFiltersFragment) Fragment.instantiate(activity, MapFiltersFragment.class.getName());
        filtersFragment.show(transaction, fragmentTag);
    }

    @BindView(R.id.map_filter_accident)
    protected TextView accidentButton;

    @BindView(R.id.map_filter_closure)
    protected TextView roadClosureButton;

    @BindView(R.id.map_filter_hazard)
    protected TextView hazardButton;

    @BindView(R.id.map_filter_congestion)
    protected TextView congestionButton;

    @BindView(R.id.map_filter_construction)
    protected TextView constructionButton;

    @BindView(R.id.map_filter_event)
    protected TextView eventButton;

    @BindView(R.id.map_filter_police)
    protected TextView policeButton;

    @BindView(R.id.map_filter_camera)
    protected TextView cameraButton;

    @BindView(R.id.map_filter_lot)
    protected TextView parkingButton;

    @BindView(R.id.map_filter_slowdowns)
    protected TextView slowdownsButton;

    @Inject
    protected Bus bus;

    @Inject
    protected AlertPreferences settings;

    /**
     * Lazy defers creating the tracker until onDestroyView has a change to log.
     */
    @Inject
    protected Lazy<AnalyticsTracker> eventDispatcher;

    /**
     * Values read when the view is created; onDestroyView compares against them to decide which
     * changes to post.
     */
    private int initialLayers;
    private boolean initialCameras;
    private boolean initialParking;
    private boolean initialSlowdowns;

    @Override
    protected final int getLayoutResId(){
        return R.layout.fragment_map_filter;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the settings reads below, since settings, bus and eventDispatcher are
        // set only by this injection.
        ComponentManager.INSTANCE.main().injectMapFilters(this);

        // The toolbar is inherited and null-checked. When present, its navigation icon is removed
        // and closing comes from the layers menu instead.
        if(toolbar != null) {
            toolbar.setNavigationIcon(null);
            toolbar.inflateMenu(R.menu.layers_menu);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public final boolean onMenuItemClick(final MenuItem item) {
                    // Toolbar menu clicks are routed to onOptionsItemSelected, where the close
                    // item dismisses the dialog.
                    return MapFiltersFragment.this.onOptionsItemSelected(item);
                }
            });
        }
        initialLayers = settings.getAlertFlags();
        initialCameras = settings.getShowCameras();
        initialParking = settings.getShowParking();
        initialSlowdowns = settings.getShowSlowdowns();

        // Each alert type has its own bit in the combined filter flags.
        final int layers = settings.getAlertFlags();
        // For example, flags 0x0C select the accident button (8) and the congestion button (4) and
        // leave the other five alert buttons unselected.
        accidentButton.setSelected((layers & 8) != 0);
        roadClosureButton.setSelected((layers & 0x80) != 0);
        hazardButton.setSelected((layers & 0x40) != 0);
        congestionButton.setSelected((layers & 4) != 0);
        constructionButton.setSelected((layers & 1) != 0);
        eventButton.setSelected((layers & 2) != 0);
        policeButton.setSelected((layers & 0x20) != 0);
        // These three layers are plain booleans rather than bits of the alert flags.
        parkingButton.setSelected(settings.getShowParking());
        cameraButton.setSelected(settings.getShowCameras());
        slowdownsButton.setSelected(settings.getShowSlowdowns());
    }

    @Override
    public void onDestroyView() {
        // Reads the stored values, not the button states, so only what reached the preferences
        // counts as a change.
        final int layers = settings.getAlertFlags();
        // For example, flags of 0x0C at opening and 0x04 now post an IntHolder with 4; if the
        // value is unchanged, nothing is posted.
        if(initialLayers != layers) {
            bus.post(new IntHolder(layers));
        }

        final boolean showParking = settings.getShowParking();
        if(initialParking != showParking) {
            bus.post(new FlagHolder(showParking));
        }

        final boolean showCameras = settings.getShowCameras();
        if(initialCameras != showCameras) {
            bus.post(new BooleanHolder(showCameras));
        }

        final boolean showSlowdowns = settings.getShowSlowdowns();
        if(initialSlowdowns != showSlowdowns) {
            // The slowdown event also carries the current severity value, which is read only when
            // the slowdown toggle changed.
            final Flags slowdownsSeverity = settings.getSlowdownSeverity();
            bus.post(new BoolIntHolder(showSlowdowns, slowdownsSeverity.get()));
        }
        if(initialLayers != layers || initialParking != showParking || initialCameras != showCameras) {
            // A single analytics event covers any combination of these three changes and is built
            // from the whole settings object.
            eventDispatcher.get().track(new MapFilterMenuEvent(settings));
        }
        super.onDestroyView();
    }

    @OnClick(R.id.map_filter_accident)
    public void onAccidentFilterClicked() {
        toggleFilter(accidentButton, "default_preference_map_alert_settings_accident");
    }

    @OnClick(R.id.map_filter_closure)
    public void onRoadClosuresFilterClicked() {
        toggleFilter(roadClosureButton, "default_preference_map_alert_settings_closure");
    }

    @OnClick(R.id.map_filter_hazard)
    public void onHazardFilterClicked() {
        toggleFilter(hazardButton, "default_preference_map_alert_settings_hazard");
    }

    @OnClick(R.id.map_filter_congestion)
    public void onCongestionFilterClicked() {
        toggleFilter(congestionButton, "default_preference_map_alert_settings_congestion");
    }

    @OnClick(R.id.map_filter_construction)
    public void onConstructionFilterClicked() {
        toggleFilter(constructionButton, "default_preference_map_alert_settings_construction");
    }

    @OnClick(R.id.map_filter_event)
    public void onEventFilterClicked() {
        toggleFilter(eventButton, "default_preference_map_alert_settings_event");
    }

    @OnClick(R.id.map_filter_police)
    public void onPoliceFilterClicked() {
        toggleFilter(policeButton, "default_preference_map_alert_settings_police");
    }

    @OnClick(R.id.map_filter_camera)
    public void onCameraButtonFilterClicked(){
        // The camera, parking and slowdown toggles store a plain boolean under their key, unlike
        // the alert toggles, which update an int through toggleFilter.
        final boolean selected = !cameraButton.isSelected();
        cameraButton.setSelected(selected);
        settings.writeBoolean("default_preference_map_alert_settings_camera", selected);
    }

    @OnClick(R.id.map_filter_lot)
    public void onParkingFilterClicked() {
        final boolean selected = !parkingButton.isSelected();
        parkingButton.setSelected(selected);
        settings.writeBoolean("default_preference_map_alert_settings_parking", selected);
    }

    @OnClick(R.id.map_filter_slowdowns)
    public void onDangerousSlowdownsClicked() {
        final boolean selected = !slowdownsButton.isSelected();
        slowdownsButton.setSelected(selected);
        settings.writeBoolean("default_preference_map_alert_settings_slowdowns", selected);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        boolean processed;
        switch (item.getItemId()) {
            case R.id.close:
                // Dismissing destroys the view, and that triggers the change posting in
                // onDestroyView.
                dismiss();
                processed = true;
                break;
            default:
                // Items other than close fall through to the default handling, and its result is
                // returned unchanged.
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }

    private void toggleFilter(final TextView view, final String type) {
        // Flips the button first and then writes the preference to match, so the view and the
        // stored value agree after each tap.
        final boolean selected = !view.isSelected();
        view.setSelected(selected);
        // Bit 1 of the per-type value follows the button's selected state.
        final int layers = settings.readInt(type, 0);
        // For example, a stored value of 6 becomes 7 when selected, and 7 becomes 6 when
        // deselected. Other bits are kept, and a missing value counts as 0.
        if (selected) {
            settings.writeInt(type, layers | 1);
        } else {
            settings.writeInt(type, layers & ~1);
        }
    }
}
