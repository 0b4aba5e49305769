/*
 * Receives the reverse geocode result for one favorite and, if it yields a usable place name,
 * rewrites that favorite's address. It holds only the manager and the favorite's UUID. It reloads
 * the current favorite from the manager's cache on each result and saves the change through
 * replace, so bus subscribers are told.
 */
package com.jalteren.trafficlights.favorites;

import android.text.TextUtils;

import com.jalteren.sdk.SearchManager;
import com.jalteren.sdk.model.LocationMatch;

import java.util.List;

final class ReverseGeocodeListener implements SearchManager.ISearchResponseListener {

    final FavoriteLocationManager manager;
    final String uuid;

    ReverseGeocodeListener(final FavoriteLocationManager manager, final String uuid) {
        this.manager = manager;
        this.uuid = uuid;
    }

    @Override
    public void onResult(final List<LocationMatch> data) {
        final List<LocationMatch> locationMatches = (List<LocationMatch>) data;

        final LocationMatch.Address address;
        // Only the first match is used. A null or empty list, or a null first entry, leaves the
        // favorite unchanged.
        if (locationMatches != null && locationMatches.size() > 0 && locationMatches.get(0) != null) {
            address = locationMatches.get(0).getAddress();
        } else {
            address = null;
        }
        if (address != null) {
            final FavoriteLocation fromCache = (FavoriteLocation) manager.cache.get(uuid);
            if (fromCache != null) {
                String name = null;
                // Close zoom levels prefer the neighbourhood or street over the city
                if (fromCache.cameraPosition.zoom >= 14.0f) {
                    if (TextUtils.isEmpty(address.getNeighbourhood())) {
                        name = address.getRoute();
                    } else {
                        name = address.getNeighbourhood();
                    }
                }
                if (TextUtils.isEmpty(name)) {
                    name = address.getCity();
                }
                if (!TextUtils.isEmpty(name)) {
                    fromCache.address = name;
                    this.manager.replace(uuid, fromCache);
                }
            }
        }
    }

    @Override
    public void onError(final com.jalteren.sdk.Error arg0) {
        // Errors are ignored; the favorite keeps its current address.
    }
}
