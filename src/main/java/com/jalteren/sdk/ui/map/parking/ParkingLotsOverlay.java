/*
 * Shows parking lots as clustered markers on a map, with lots supplied by ParkingLotsLoader and
 * drawn by ParkingLotsRenderer. Selections made before the renderer finishes its first pass are
 * queued in pendingLots. A one-shot rendering-complete callback posts to the handler, marks the
 * renderer ready, replays the queued selections and refreshes the overlay. Lot clicks reach a
 * caller through a wrapped cluster click listener.
 */
package com.jalteren.sdk.ui.map.parking;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterManager;
import com.jalteren.sdk.ParkingManager;
import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.sdk.ui.map.AbstractLoader;
import com.jalteren.sdk.ui.map.AbstractOverlay;
import com.jalteren.sdk.ui.map.AbstractRenderer;
import com.jalteren.sdk.ui.map.ClusteredMapItem;
import com.jalteren.sdk.ui.map.ClusteringOverlay;
import com.jalteren.sdk.ui.map.MarkerOverlayFragment;
import com.jalteren.sdk.ui.map.clustering.DefaultClusterRenderer;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class ParkingLotsOverlay extends ClusteringOverlay
{
    public interface IOnParkingLotClickListener
    {
        boolean onParkingLotClicked(List<ParkingLot> lots, LatLng _latLng);
    }

    /**
     * Both flags are fixed at construction and only read when the renderer is created.
     */
    protected final boolean miniIcons;
    protected final boolean distanceLimited;
    protected ParkingLotsRenderer renderer;

    protected final Set<ParkingLot> pendingLots = Collections.synchronizedSet(
            new HashSet<ParkingLot>());
    /**
     * False until the first rendering pass completes; while false, selectItem queues lots instead
     * of selecting them.
     */
    protected boolean rendererReady;


    @Override
    protected final AbstractLoader createLoader(final Context context,
            final Object /*ParkingManager*/service, final ExecutorService executorService)
    {
        return new ParkingLotsLoader(context, (ParkingManager)service, executorService);
    }


    @Override
    protected final DefaultClusterRenderer getClusterRenderer(
            final Context context, final GoogleMap map,
            final ClusterManager clusterManager)
    {
        // With distanceLimited, single lots farther than 250 metres from the camera target get the
        // mini icon above cluster zoom; -1 turns that check off, since the renderer only applies
        // it for values above zero.
        renderer = new ParkingLotsRenderer(context, map, clusterManager, miniIcons,
                distanceLimited ? 250 : -1);

        renderer.setOnRenderingCompleteListener(new AbstractRenderer.IOnRenderingComplete()
        {
            @Override
            public void onRenderingComplete()
            {
                if (renderer != null)
                {
                    // Unregistering makes this callback act only once, for the first completed
                    // pass.
                    renderer.setOnRenderingCompleteListener(null);

                    if (handler != null)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Set before replaying, so each selectItem call below takes the
                                // selecting branch instead of queuing again.
                                rendererReady = true;

                                if (pendingLots.size() > 0)
                                {
                                    for (ParkingLot lot : pendingLots)
                                    {
                                        selectItem(lot);
                                    }

                                    // The overlay is refreshed with the current items once all
                                    // queued lots are selected.
                                    updateOverlay(items);

                                    // Cleared only after replaying; if nothing was pending, no
                                    // refresh happens.
                                    pendingLots.clear();
                                }
                            }
                        });
                    }
                }
            }
        });

        return renderer;
    }


    @Override
    protected final ClusteredMapItem createClusterItem(final Parcelable item)
    {
        return new ClusteredParking((ParkingLot)item);
    }


    @Override
    protected final long getRefreshInterval()
    {
        return ((ParkingManager)manager).getConfiguration().getRefreshListInterval();
    }


    public void setOnParkingClickListener(
            final IOnParkingLotClickListener listener)
    {
        // A null listener removes click handling; otherwise clicked lots are forwarded together
        // with the click position.
        clusterClickListener = listener == null ? null :
                new ClusterClickHandler(new AbstractOverlay.OnMarkerOverlayItemClickListener<ParkingLot>()
                {
                    @Override
                    public boolean onOverlayItemClick(final List<ParkingLot> lots, final LatLng latLng)
                    {
                        return listener.onParkingLotClicked(lots, latLng);
                    }
                });
    }


    public ParkingLotsOverlay(final MarkerOverlayFragment containingFragment, final LoaderManager loaderManager,
            final ParkingManager manager, final ExecutorService executorService, final boolean distanceLimited,
            final boolean miniIcons)
    {
        super(containingFragment, loaderManager, manager, executorService);
        this.distanceLimited = distanceLimited;
        this.miniIcons = miniIcons;
    }


    public int getLoaderId()
    {
        return ParkingLotsLoader.loaderId;
    }


    public boolean isOverlayVisibleAtZoomLevel(final float zoom)
    {
        // Whether lots show at a given zoom level is decided by the parking manager.
        return ((ParkingManager)manager).showParkingLots(zoom);
    }


    public void selectItem(final ParkingLot item)
    {
        if (!rendererReady)
        {
            // Applied once the renderer has completed its first pass
            pendingLots.add(item);
        }
        else
        {
            // The lot is brought to the front first, and the returned item is handed to the
            // renderer to be marked as selected.
            final ClusteredParking model =
                    (ClusteredParking)bringToFront(item);

            renderer.selectItem(model);
        }
   }
}
