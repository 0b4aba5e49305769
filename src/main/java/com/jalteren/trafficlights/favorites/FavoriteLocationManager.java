/*
 * Stores favorites in a persistent cache under one shared tag, keyed by each favorite's UUID, and
 * reads them back sorted by their order field. add assigns the next order and stores the favorite
 * with a never-expiring policy. When the camera target is a valid GeoPoint, add also starts a
 * reverse geocode whose listener later rewrites the address through replace, which posts a
 * FavoriteHolder on the bus. replaceAll renumbers a whole list from 1. add and remove each report
 * an analytics event with the camera zoom and the resulting count.
 */
package com.jalteren.trafficlights.favorites;

import android.content.Context;
import android.text.format.DateUtils;

import com.google.android.m4b.maps.model.CameraPosition;
import com.jalteren.sdk.SearchManager;
import com.jalteren.sdk.cache.CacheManagerBuilder;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.cache.expiration.NeverExpiresExpirationPolicy;
import com.jalteren.sdk.cache.store.BackingStoreFactory;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.trafficlights.analytics.AnalyticsTracker;
import com.jalteren.trafficlights.analytics.ModifyStarEvent;
import com.jalteren.trafficlights.di.ComponentManager;
import com.jalteren.trafficlights.events.FavoriteHolder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

/**
 * A class that controls favorite location CRUD operations
 */
public final class FavoriteLocationManager {

    /**
     * The cache tag shared by all stored favorites
     */
    private static final String FAVORITES_LIST_TAG = "locations";

    @Inject
    protected com.squareup.otto.Bus bus;
    @Inject
    protected dagger.Lazy<AnalyticsTracker> analyticsLazy;

    private final dagger.Lazy<SearchManager> searchManagerLazy;
    /**
     * Sorts ascending by order. getAll relies on this, and nextOrder then reads the highest order
     * from the last element.
     */
    private final Comparator orderComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            FavoriteLocation one = (FavoriteLocation) o1;
            FavoriteLocation two = (FavoriteLocation) o2;
            return one.order - two.order;
        }
    };

    public final ICacheManager cache;
    private static long expirationMillis = DateUtils.MINUTE_IN_MILLIS * 15;

    public FavoriteLocationManager(Context context, dagger.Lazy<SearchManager> searchManagerLazy) {
        this.searchManagerLazy = searchManagerLazy;
        // Entries live in the default backing store named locations_cache for the given context,
        // so they outlast this object.
        this.cache = new CacheManagerBuilder()
                .setExpirationPollTime(-1)
                .setBackingStore(new BackingStoreFactory().getDefault(context, "locations_cache"))
                .build();
        // Injection runs last, so bus and analyticsLazy are null while the cache is being built.
        // add, replace and remove all need them.
        ComponentManager.INSTANCE.main().injectFavorites(this);
    }

    public static long getExpirationMillis() {
        return expirationMillis;
    }

    public FavoriteLocation add(final CameraPosition cameraPosition, final String address) {
        final FavoriteLocation location = new FavoriteLocation(cameraPosition);
        // The order is read before the new favorite is cached. With stored orders 1 and 3, the new
        // one gets 4.
        location.order = nextOrder();
        location.address = address;
        final GeoPoint geoPoint = new GeoPoint(location.cameraPosition.target.latitude, location.cameraPosition.target.longitude);
        if (GeoPoint.isValid(geoPoint)) {
            // The reverse geocoded name replaces the given address once it arrives
            final String savedUuid = location.uuid;
            // Only the uuid goes to the listener. On each result it looks the favorite up again in
            // the cache by this key and does nothing if that lookup returns null.
            this.searchManagerLazy.get().reverseGeocode(new SearchManager.ReverseGeocodeOptions(geoPoint), new ReverseGeocodeListener(this, savedUuid));
        }
        cache.add(location.uuid, location, FAVORITES_LIST_TAG, new NeverExpiresExpirationPolicy());
        // The count sent to analytics is read after the add, so it includes the new favorite.
        analyticsLazy.get().track(new ModifyStarEvent("Add", location.cameraPosition.zoom, this.getAll().size()));
        return location;
    }

    public void replace(final String uuid, final FavoriteLocation location) {
        // The entry is removed and re-added under the same key and tag, so the stored object
        // becomes the given one. Subscribers then receive it wrapped in a FavoriteHolder.
        cache.remove(uuid);
        cache.add(uuid, location, FAVORITES_LIST_TAG);
        bus.post(new FavoriteHolder(location));
    }

    public void replaceAll(final List<FavoriteLocation> locations) {
        // Every tagged entry is dropped first, so any favorite missing from the list is deleted.
        // The list positions then become orders 1..n; a three-item list is stored as orders 1, 2,
        // 3.
        cache.removeByTag(FAVORITES_LIST_TAG);

        int i = 1;
        for (FavoriteLocation location : locations) {
            location.order = i++;
            cache.add(location.uuid, location, FAVORITES_LIST_TAG, new NeverExpiresExpirationPolicy());
        }
    }

    @SuppressWarnings("unchecked")
    public List<FavoriteLocation> getAll() {
        // The list is sorted in place, so the list returned by the cache must accept modification.
        List<FavoriteLocation> favoriteLocations = (List<FavoriteLocation>) cache.getAll(FavoriteLocation.class);
        Collections.sort(favoriteLocations, orderComparator);
        return favoriteLocations;
    }

    public int nextOrder() {
        List<FavoriteLocation> favoriteLocations = getAll();
        // Returns one past the highest order, or 1 when nothing is stored. Gaps left by removals
        // are not refilled; orders 1 and 3 give 4.
        return favoriteLocations.isEmpty() ? 1 : favoriteLocations.get(favoriteLocations.size() - 1).order + 1;
    }

    public void remove(final FavoriteLocation favoriteLocation) {
        cache.remove(favoriteLocation.uuid);
        // The count reported is read after the removal.
        analyticsLazy.get().track(new ModifyStarEvent("Remove", favoriteLocation.cameraPosition.zoom, this.getAll().size()));
    }
}
