/*
 * Geocodes a free-text address through the search manager and caches the results so that repeated
 * lookups of the same address skip the request. A cache hit goes to the listener at once. A miss
 * starts a geocode request whose results are stored with a five-day absolute expiry and then
 * delivered to the same listener. Errors are passed on and never cached.
 */
package com.jalteren.sdk.calendar;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.SearchManager;
import com.jalteren.sdk.cache.ICacheItemExpirationPolicy;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.cache.expiration.AbsoluteTimeExpirationPolicy;
import com.jalteren.sdk.model.LocationMatch;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddressGeocoder {
    protected static final Logger logger = LoggerFactory.getLogger(AddressGeocoder.class);

    protected final ICacheManager cache;
    protected final SearchManager searchManager;

    /**
     * Wrapper stored as the cache value.
     */
    static final class GeocodeResult {
        @SerializedName("results")
        List<LocationMatch> results;

        GeocodeResult(final List<LocationMatch> results) {
            this.results = results;
        }
    }

    public AddressGeocoder(final ICacheManager cache) {
        this(cache, JalterenCore.getSearchManager());
    }

    private AddressGeocoder(final ICacheManager cache, final SearchManager searchManager) {
        this.cache = cache;
        this.searchManager = searchManager;
    }

    public final ICancellable geocodeAddress(final String fullAddress, final SearchManager.ISearchResponseListener listener) {
        ICancellable request = null;

        // The key holds only the address hash, e.g. "abc" gives "address_96354", so addresses with
        // equal hash codes share one entry; fullAddress must not be null.
        final String key = String.format(Locale.US, "address_%d", fullAddress.hashCode());
        final GeocodeResult geocodeResult = (GeocodeResult) cache.get(key);
        // A cached null list counts as a miss. On a hit the listener runs synchronously and null
        // is returned, since no request was started.
        if (geocodeResult != null && geocodeResult.results != null) {
            listener.onResult(geocodeResult.results);
        } else {
            request = searchManager.geocode(
                    new SearchManager.GeocodeOptions(fullAddress),
                    new SearchManager.ISearchResponseListener() {
                        @Override
                        public void onResult(final List<LocationMatch> o) {
                            cacheResults((List<LocationMatch>) o);
                        }

                        @Override
                        public void onError(final com.jalteren.sdk.Error error) {
                            listener.onError(error);
                        }

                        public void cacheResults(final List<LocationMatch> locationMatches) {
                            // Stored in group "geo" before the listener is called, with an expiry
                            // computed at this moment.
                            cache.add(key, new GeocodeResult(locationMatches), "geo",
                                    createExpirationPolicy());
                            listener.onResult(locationMatches);
                        }
                    });
        }

        return request;
    }

    /**
     * Each call builds a new policy, so every cached item expires five days after it was stored;
     * Calendar.add rolls over year ends.
     */
    protected static ICacheItemExpirationPolicy createExpirationPolicy() {
        final Calendar expire = Calendar.getInstance();
        expire.add(Calendar.DAY_OF_YEAR, 5);
        return new AbsoluteTimeExpirationPolicy(expire.getTime());
    }
}
