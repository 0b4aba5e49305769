/*
 * Shows on-street parking through a tile overlay, which draws the loaded blocks, and through
 * per-block markers from OnStreetParkingMarkerRenderer, with clustering switched off.
 * OnStreetParkingLoader supplies the data, getFilter keeps only blocks with parking, and
 * displayItems hands the result to the tile overlay. Selections requested before the renderer's
 * first rendering pass wait in pendingBlocks and are replayed on the handler once that pass
 * completes. The tile overlay exists only between onMapReady and recycle.
 */
package com.jalteren.sdk.ui.map.on_street_parking;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.geometry.Bounds;
import com.jalteren.sdk.ParkingManager;
import com.jalteren.sdk.config.ParkingConfig;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.ui.map.AbstractLoader;
import com.jalteren.sdk.ui.map.AbstractOverlay;
import com.jalteren.sdk.ui.map.AbstractRenderer;
import com.jalteren.sdk.ui.map.ClusteredMapItem;
import com.jalteren.sdk.ui.map.ClusteringOverlay;
import com.jalteren.sdk.ui.map.MarkerOverlayFragment;
import com.jalteren.sdk.ui.map.clustering.DefaultClusterRenderer;
import com.jalteren.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class OnStreetParkingOverlay extends ClusteringOverlay {

    public interface IOnParkingBlockClickListener {
        boolean onParkingBlockClicked(List<ParkingBlock> items, LatLng position);
    }

    @Override
    public int getLoaderId() {
        return OnStreetParkingLoader.loaderId;
    }

    @Override
    public boolean isOverlayVisibleAtZoomLevel(float zoomLevel) {
        // Both ends are inclusive, and the range spans both markers and segments, as set in the
        // constructor.
        return zoomLevel >= minZoomLevel && zoomLevel <= maxZoomLevel;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // Clustering is turned off right after the base setup, in line with the renderer never
        // drawing clusters.
        setClusteringEnabled(false);
        tileOverlay = new OnStreetParkingTileOverlay(getActivity(), googleMap);
    }

    @Override
    public void recycle() {
        if (tileOverlay != null) {
            tileOverlay.release();
            tileOverlay = null;
        }

        super.recycle();
    }

    /**
     * Before the first rendering pass finishes, the block is only queued, and since pendingBlocks
     * is a set, repeats collapse. Afterwards the block is brought to front and its marker switched
     * to the selected icon.
     */
    public void selectItem(ParkingBlock item) {
        if (!renderingComplete) {
            pendingBlocks.add(item);
        } else {
            ClusteredOnStreetParking selectedItem = (ClusteredOnStreetParking) bringToFront(item);
            markerRenderer.selectItem(selectedItem);
        }
    }

    @Override
    protected ClusteredMapItem createClusterItem(Parcelable item) {
        ParkingBlock parkingBlock = (ParkingBlock) item;
        return new ClusteredOnStreetParking(parkingBlock);
    }

    @Override
    protected AbstractLoader createLoader(Context context, Object manager, ExecutorService executorService) {
        ParkingManager parkingManager = (ParkingManager) manager;
        return new OnStreetParkingLoader(context, parkingManager, executorService);
    }

    @Override
    protected DefaultClusterRenderer getClusterRenderer(Context context, GoogleMap googleMap, ClusterManager clusterManager) {
        // limitDistance becomes a 250 m mini-marker distance; -1 switches the distance rule off
        // because the renderer requires a positive value.
        markerRenderer = new OnStreetParkingMarkerRenderer(context, googleMap, clusterManager, miniMarkers, limitDistance ? 250 : -1);
        markerRenderer.setOnRenderingCompleteListener(new AbstractRenderer.IOnRenderingComplete() {
            @Override
            public void onRenderingComplete() {
                // If markerRenderer is null when this fires, nothing is replayed.
                if (markerRenderer == null) {
                    return;
                }
                // Unregistering here means the replay below runs only after this renderer's first
                // completed pass.
                markerRenderer.setOnRenderingCompleteListener(null);
                if (handler != null) {
                    // With no handler, renderingComplete stays false and later selections keep
                    // queueing.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            renderingComplete = true;
                            if (pendingBlocks.size() > 0) {
                                for (ParkingBlock block : pendingBlocks) {
                                    // renderingComplete is already true, so each call selects the
                                    // block directly instead of queueing it again. The overlay is
                                    // then refreshed with the current items before the queue is
                                    // emptied.
                                    selectItem(block);
                                }
                                updateOverlay(items);
                                pendingBlocks.clear();
                            }
                        }
                    });
                }
            }
        });
        return markerRenderer;
    }

    @Override
    protected void displayItems(List items) {
        if (tileOverlay != null) {
            // Before onMapReady or after recycle the tile overlay is null, and the items are not
            // drawn.
            tileOverlay.displayParking(items);
        }
    }

    @Override
    protected long getRefreshInterval() {
        ParkingManager parkingManager = (ParkingManager) manager;
        return parkingManager.getConfiguration().getRefreshListInterval();
    }

    public void setOnClickListener(final IOnParkingBlockClickListener listener) {
        AbstractOverlay.OnMarkerOverlayItemClickListener<ParkingBlock> overlayListener = null;
        if (listener != null) {
            overlayListener = new AbstractOverlay.OnMarkerOverlayItemClickListener<ParkingBlock>() {
                @Override
                public boolean onOverlayItemClick(List<ParkingBlock> items, LatLng cameraPosition) {
                    return listener.onParkingBlockClicked(items, cameraPosition);
                }
            };
        }
        // A null listener clears the click handler. Otherwise the block listener is adapted to the
        // overlay item-click interface and wrapped in a ClusterClickHandler.
        clusterClickListener = overlayListener == null ? null : new ClusteringOverlay.ClusterClickHandler(overlayListener);
    }

    @Override
    protected boolean isItemInVisibleRegion(Bounds mapBounds, ClusteredMapItem item) {
        ClusteredOnStreetParking clusteredParking = (ClusteredOnStreetParking) item;
        ParkingBlock parkingBlock = clusteredParking.getModel();
        // A block counts as visible if the base check passes or either end point lies in the
        // bounds. Bounds.contains takes x then y, so longitude goes first. For example, a long
        // block whose center is off-screen but whose from point is on-screen is still kept.
        return super.isItemInVisibleRegion(mapBounds, clusteredParking)
                || parkingBlock.getFromPoint() != null && mapBounds.contains(
                        parkingBlock.getFromPoint().getLongitude(), parkingBlock.getFromPoint().getLatitude())
                || parkingBlock.getToPoint() != null && mapBounds.contains(
                        parkingBlock.getToPoint().getLongitude(), parkingBlock.getToPoint().getLatitude());
    }

    @Override
    protected CollectionUtils.IPredicate<ParkingBlock> getFilter() {
        return new CollectionUtils.IPredicate<ParkingBlock>() {
            @Override
            public boolean apply(ParkingBlock parkingBlock) {
                // Blocks for which hasParking is false never reach display.
                return OnStreetParkingUtils.hasParking(parkingBlock);
            }
        };
    }

    public OnStreetParkingOverlay(MarkerOverlayFragment mapFragment, LoaderManager loaderManager,
                                  ParkingManager parkingManager, ExecutorService executorService,
                                  boolean limitDistance, boolean miniMarkers) {
        super(mapFragment, loaderManager, parkingManager, executorService);
        this.limitDistance = limitDistance;
        this.miniMarkers = miniMarkers;
        ParkingConfig parkingConfig = parkingManager.getConfiguration();
        // The zoom range is the union of the marker and segment ranges; for example, markers at
        // 16–20 and segments at 15–19 give 15–20.
        minZoomLevel = Math.min(parkingConfig.getOnStreetMarkerMinZoomLevel(),
                parkingConfig.getOnStreetSegmentMinZoomLevel());
        maxZoomLevel = Math.max(parkingConfig.getOnStreetMarkerMaxZoomLevel(),
                parkingConfig.getOnStreetSegmentMaxZoomLevel());
    }

    protected OnStreetParkingMarkerRenderer markerRenderer;
    protected OnStreetParkingTileOverlay tileOverlay;
    /**
     * Set on the handler after the first rendering pass; until then selectItem only queues.
     */
    protected boolean renderingComplete;
    protected final Set<ParkingBlock> pendingBlocks = Collections.synchronizedSet(new HashSet<ParkingBlock>());
    protected final boolean limitDistance;
    protected final boolean miniMarkers;
    protected final int minZoomLevel;
    protected final int maxZoomLevel;
}
