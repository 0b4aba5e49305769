/*
 * Light cycle that manages the map fragment and the detail overlays shown above it. Bound to
 * MainActivity, it takes the activity's support FragmentManager in onCreate. Between onStart and
 * onStop it listens on the bus for list events, and each event opens one detail fragment in
 * overlay_container with a back-stack entry. MainActivity calls clearOverlayFragments and reads
 * mapFragment directly. MainActivity.onReady creates the map fragment that this class may remove.
 */
package com.jalteren.trafficlights.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteren.sdk.IncidentUtils;
import com.jalteren.sdk.model.Camera;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.events.CameraListHolder;
import com.jalteren.trafficlights.events.IncidentListHolder;
import com.jalteren.trafficlights.events.ParkingBlockListHolder;
import com.jalteren.trafficlights.events.ParkingLotListHolder;
import com.jalteren.trafficlights.events.SlowdownListHolder;
import com.jalteren.trafficlights.ui.fragments.CameraDetailsFragment;
import com.jalteren.trafficlights.ui.fragments.DangerousSlowdownDetailsFragment;
import com.jalteren.trafficlights.ui.fragments.IncidentDetailsFragment;
import com.jalteren.trafficlights.ui.fragments.MainMapFragment;
import com.jalteren.trafficlights.ui.fragments.ParkingBlockDetailsFragment;
import com.jalteren.trafficlights.ui.fragments.ParkingLotDetailsFragment;
import com.soundcloud.lightcycle.DefaultActivityLightCycle;

import java.util.Collections;

import javax.inject.Inject;

public class MainActivityMapController extends DefaultActivityLightCycle<MainActivity>
{

    /**
     * Shared with MainActivity, which looks up or creates the fragment in onReady; onCreate here
     * may also set it.
     */
    MainMapFragment mapFragment;
    /**
     * Taken from the activity in onCreate; every handler below needs it, so none may run before
     * onCreate.
     */
    FragmentManager fragmentManager;

    @Inject
    protected com.squareup.otto.Bus bus;

    @BindView(R.id.map_container)
    protected FrameLayout mapContainer;

    @Inject
    LocationLightCycle mapAvailability;

    @Override
    public void onCreate(MainActivity activity, Bundle savedInstanceState)
    {
        super.onCreate(activity, savedInstanceState);

        // Views are looked up in the activity's layout, so this must run after the content view is
        // set.
        ButterKnife.bind(this, activity);

        fragmentManager = activity.getSupportFragmentManager();
        // Without location permission, any map fragment restored under the "map" tag is removed at
        // once, so no map shows until MainActivity.onReady adds one.
        if (!LocationLightCycle.hasLocationPermissions(activity)) {
            this.mapFragment = (MainMapFragment) this.fragmentManager.findFragmentByTag("map");
            if (this.mapFragment != null) {
                this.fragmentManager
                        .beginTransaction()
                        .remove(this.mapFragment)
                        .commitNowAllowingStateLoss();
            }
        }
    }

    @Override
    public void onStart(MainActivity activity)
    {
        super.onStart(activity);
        // Paired with bus.unregister(this) in onStop. Keep the two symmetric.
        bus.register(this);
    }

    @Override
    public void onStop(MainActivity activity)
    {
        bus.unregister(this);
        super.onStop(activity);
    }


    /**
     * Dagger builds the controller through this constructor and then fills the injected fields.
     */
    @Inject
    public MainActivityMapController()
    {
    }

    @com.squareup.otto.Subscribe
    public void onIncidentsClicked(IncidentListHolder event)
    {
        // Any open overlay is popped first, so only one detail screen sits above the map.
        clearOverlayFragments();
        // Sorts the event's own list in place before copying it into an array.
        Collections.sort(event.incidents, IncidentUtils.getDefaultComparator());
        this.fragmentManager.beginTransaction()
                .add(R.id.overlay_container,
                        IncidentDetailsFragment.newInstance(
                                event.incidents.toArray(new Incident[event.incidents.size()]),
                                event.location),
                        "incident_details_fragment")
                .addToBackStack(null)
                .commit();
    }

    @com.squareup.otto.Subscribe
    public void onTrafficCamerasClicked(CameraListHolder event)
    {
        // Replaces an open camera overlay: popBackStack is queued like commit, so the pop runs
        // before the add; other overlay types are left in place.
        if (this.fragmentManager.findFragmentByTag("cameras_details_fragment") != null) {
            this.fragmentManager.popBackStack();
        }
        // The slide animations run on add and on pop, in both directions of the back stack.
        this.fragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom)
                .add(R.id.overlay_container,
                        CameraDetailsFragment.newInstance(
                                event.cameras.toArray(new Camera[event.cameras.size()]),
                                event.location),
                        "cameras_details_fragment")
                .addToBackStack(null)
                .commit();
    }

    @com.squareup.otto.Subscribe
    public void onParkingBlocksClicked(ParkingBlockListHolder event)
    {
        // Same replace-then-add pattern as onTrafficCamerasClicked, keyed by the parking-blocks
        // tag.
        if (this.fragmentManager.findFragmentByTag("parking_blocks_details_fragment") != null) {
            this.fragmentManager.popBackStack();
        }
        this.fragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom)
                .add(R.id.overlay_container,
                        ParkingBlockDetailsFragment.newInstance(
                                event.parkingBlocks.toArray(new ParkingBlock[event.parkingBlocks.size()]),
                                event.location),
                        "parking_blocks_details_fragment")
                .addToBackStack(null)
                .commit();
    }

    @com.squareup.otto.Subscribe
    public void onParkingLotClicked(ParkingLotListHolder event)
    {
        // Same replace-then-add pattern as onTrafficCamerasClicked, keyed by the parking-lots tag.
        if (this.fragmentManager.findFragmentByTag("parking_lots_details_fragment") != null) {
            this.fragmentManager.popBackStack();
        }
        this.fragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom)
                .add(R.id.overlay_container,
                        ParkingLotDetailsFragment.newInstance(
                                event.parkingLots.toArray(new ParkingLot[event.parkingLots.size()]),
                                event.location),
                        "parking_lots_details_fragment")
                .addToBackStack(null)
                .commit();
    }

    @com.squareup.otto.Subscribe
    public void onDangerousSlowdownClicked(SlowdownListHolder event)
    {
        // Same replace-then-add pattern as onTrafficCamerasClicked, keyed by the
        // dangerous-slowdown tag.
        if (this.fragmentManager.findFragmentByTag("dangerous_slowdown_details_fragment") != null) {
            this.fragmentManager.popBackStack();
        }
        this.fragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom)
                .add(R.id.overlay_container,
                        DangerousSlowdownDetailsFragment.newInstance(
                                event.slowdowns.toArray(new DangerousSlowdown[event.slowdowns.size()]),
                                event.location),
                        "dangerous_slowdown_details_fragment")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Pops once for each overlay tag still present. Each popBackStack drops the latest back-stack
     * entry rather than a named one, so a single open overlay is removed exactly, and with none
     * open nothing is popped.
     */
    final void clearOverlayFragments()
    {
        if (this.fragmentManager.findFragmentByTag("incident_details_fragment") != null) {
            this.fragmentManager.popBackStack();
        }
        if (this.fragmentManager.findFragmentByTag("cameras_details_fragment") != null) {
            this.fragmentManager.popBackStack();
        }
        if (this.fragmentManager.findFragmentByTag("parking_lots_details_fragment") != null) {
            this.fragmentManager.popBackStack();
        }
        if (this.fragmentManager.findFragmentByTag("parking_blocks_details_fragment") != null) {
            this.fragmentManager.popBackStack();
        }
        if (this.fragmentManager.findFragmentByTag("dangerous_slowdown_details_fragment") != null) {
            this.fragmentManager.popBackStack();
        }
    }

}
