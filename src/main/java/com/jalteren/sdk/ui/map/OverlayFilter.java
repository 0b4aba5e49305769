/*
 * Looks up the place at the map center and turns the answer into a maximum item count for an
 * overlay, delivered through IOnItemSizeRestrictionAvailable. execute starts a reverse geocode,
 * and onResult or onError reports back; Integer.MAX_VALUE means no limit and Integer.MIN_VALUE
 * means no usable answer. After an error, lookups are skipped for one minute, and a new request
 * cancels the one still held.
 */
package com.jalteren.sdk.ui.map;

import android.os.SystemClock;

import com.google.android.m4b.maps.model.LatLng;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.SearchManager;
import com.jalteren.sdk.model.LocationMatch;
import com.jalteren.sdk.ui.util.GeoUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class OverlayFilter implements SearchManager.ISearchResponseListener {

    private static final long cacheTimeoutMs = TimeUnit.MINUTES.toMillis(1);

    private final SearchManager searchManager;
    private final IOnItemSizeRestrictionAvailable sizeRestrictionListener;
    private final IOverlayItemSizeResolver sizeResolver;
    private ICancellable pendingRequest;
    /**
     * Elapsed realtime of the last error, or Long.MIN_VALUE when none; volatile so a write on one
     * thread is seen by reads on another.
     */
    private volatile long lastErrorTimeMs;


    public OverlayFilter(IOnItemSizeRestrictionAvailable sizeRestrictionListener, IOverlayItemSizeResolver sizeResolver) {
        this.sizeRestrictionListener = sizeRestrictionListener;
        this.sizeResolver = sizeResolver;

        searchManager = JalterenCore.getSearchManager();
        lastErrorTimeMs = Long.MIN_VALUE;
    }

    public void execute(LatLng mapCenterLatLng) {
        // With no resolver there is nothing to size by, so Integer.MAX_VALUE is reported at once
        // and no lookup runs.
        if (sizeResolver == null) {
            sizeRestrictionListener.itemSizeRestrictionReceived(Integer.MAX_VALUE);

            return;
        }

        // The >= 0 test skips this while no error is recorded. Error at 5,000 ms and execute at
        // 50,000 gives 45,000, under 60,000, so MIN_VALUE is reported with no request; at 70,000
        // the gap is 65,000 and a lookup runs.
        if (lastErrorTimeMs >= 0 && SystemClock.elapsedRealtime() - lastErrorTimeMs < cacheTimeoutMs) {
            sizeRestrictionListener.itemSizeRestrictionReceived(Integer.MIN_VALUE);
            return;
        }

        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }

        pendingRequest = searchManager.reverseGeocode(
                new SearchManager.ReverseGeocodeOptions(
                        GeoUtils.latLngToGeoPoint(mapCenterLatLng)
                ), this);
    }

    @Override
    public void onResult(List<LocationMatch> result) {
        // An empty result reports MIN_VALUE but does not start the one-minute pause.
        if (result == null || result.isEmpty()) {
            sizeRestrictionListener.itemSizeRestrictionReceived(Integer.MIN_VALUE);
        } else {
            lastErrorTimeMs = Long.MIN_VALUE;
            // Only the first match is sized, and a success clears the recorded error time.
            sizeRestrictionListener.itemSizeRestrictionReceived(sizeResolver.getMaxAllowedItems(result.get(0)));
        }
    }

    @Override
    public void onError(com.jalteren.sdk.Error error) {
        lastErrorTimeMs = SystemClock.elapsedRealtime();
        sizeRestrictionListener.itemSizeRestrictionReceived(Integer.MIN_VALUE);
    }

    public void recycle() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    public interface IOnItemSizeRestrictionAvailable {
        void itemSizeRestrictionReceived(int itemSizeRestriction);
    }

    public interface IOverlayItemSizeResolver {
        int getMaxAllowedItems(LocationMatch area);
    }
}
