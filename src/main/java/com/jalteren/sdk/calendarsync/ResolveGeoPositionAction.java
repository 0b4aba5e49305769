/*
 * Gives an event without coordinates a geo point by geocoding its location name and taking the
 * first result whose address fits that name. handleEvent releases the latch at once when the event
 * already has a location or has no name. Otherwise it starts a geocoder search, whose listener
 * stores the results in matches and releases the latch. afterProcess then compares the results
 * using the Jaro-Winkler strategy and sets the matched point. It marks the event SKIP when there
 * are no results, no fitting result or an invalid point. matches and ongoingSearch are shared with
 * the listener.
 */
package com.jalteren.sdk.calendarsync;

import android.text.TextUtils;

import com.jalteren.sdk.Error;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.SearchManager;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.calendar.AddressGeocoder;
import com.jalteren.sdk.calendar.CalendarEvent;
import com.jalteren.sdk.calendar.EventSyncAction;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.LocationMatch;

import java.util.List;

public final class ResolveGeoPositionAction extends LatchedSyncAction<ResolveGeoPositionAction> {
    protected ICancellable ongoingSearch;
    protected List<LocationMatch> matches;

    private final MatchStrategy matchStrategy;
    private final AddressGeocoder geocoder;

    private ResolveGeoPositionAction(final AddressGeocoder geocoder, final MatchStrategy matchStrategy) {
        this.geocoder = geocoder;
        this.matchStrategy = matchStrategy;
    }

    public ResolveGeoPositionAction(final ICacheManager cacheManager) {
        this(new AddressGeocoder(cacheManager), MatchStrategy.JARO_WINKLER);
    }

    @Override
    final String describe() {
        return "Resolve geo-position";
    }

    @Override
    protected final void handleEvent(final CalendarEvent calendarEvent) {
        if (calendarEvent.getLocation() != null) {
            signalDone();
            return;
        }
        final String searchTerm = calendarEvent.getLocationName();
        if (!TextUtils.isEmpty(searchTerm)) {
            // A search still held from an earlier event is cancelled before the new one starts.
            if (ongoingSearch != null) {
                ongoingSearch.cancel();
            }
            ongoingSearch = geocoder.geocodeAddress(searchTerm, searchListener);
        } else {
            signalDone();
        }
    }

    final SearchManager.ISearchResponseListener searchListener = new SearchManager.ISearchResponseListener() {
        @Override
        public void onResult(final List<LocationMatch> result) {
            handleMatches((List<LocationMatch>) result);
        }

        public void handleMatches(List<LocationMatch> matches) {
            ResolveGeoPositionAction.this.matches = matches;
            // Clearing ongoingSearch marks the search as answered, so afterProcess finds nothing
            // to cancel.
            ResolveGeoPositionAction.this.ongoingSearch = null;
            signalDone();
        }

        @Override
        public void onError(final Error error) {
            ResolveGeoPositionAction.this.ongoingSearch = null;
            signalDone();
        }
    };

    @Override
    protected final void afterProcess(final CalendarEvent calendarEvent) {
        super.afterProcess(calendarEvent);
        if (calendarEvent.getLocation() == null) {
            // ongoingSearch is still set only when no callback came before the wait ended, for
            // example after the 30-second timeout; the search is then cancelled.
            if (ongoingSearch != null) {
                ongoingSearch.cancel();
            }
            LocationMatch match = null;
            if (null == matches || matches.isEmpty()) {
                this.status = EventSyncAction.SKIP;
            } else {
                match = findMatch(calendarEvent, this.matches);
                if (null == match) {
                    this.status = EventSyncAction.SKIP;
                } else if (!GeoPoint.isValid(match.getPoint())) {
                    this.status = EventSyncAction.SKIP;
                } else {
                    calendarEvent.setLocation(match.getPoint());
                }
                // Results are cleared after use so the next event cannot reuse them. When matches
                // is null or empty, this line is not reached.
                this.matches = null;
            }
        }
    }

    private LocationMatch findMatch(final CalendarEvent calendarEvent, final List<LocationMatch> matches) {
        final String title = calendarEvent.getLocationName();
        final List<LocationMatch> searchResults = matches;
        // A result is only considered when it has an address with a non-empty first line. It is
        // still compared by its formatted address, not by that line.
        if (!TextUtils.isEmpty(title) && searchResults != null && !searchResults.isEmpty()) {
            final String normalizedTitle = normalize(title);
            for (final LocationMatch locationMatch : searchResults) {
                final boolean valid = locationMatch != null && locationMatch.getAddress() != null && !TextUtils
                        .isEmpty(locationMatch.getAddress().getAddressLine1());
                if (valid) {
                    String formattedAddress = locationMatch.getFormattedAddress();
                    formattedAddress = normalize(formattedAddress);
                    // Both sides are normalized first. For example, "Main St. 5, Springfield"
                    // becomes "Main St 5 Springfield". JARO_WINKLER compares them in lower case
                    // and accepts a score of at least 0.85.
                    if (matchStrategy.match(normalizedTitle, formattedAddress)) {
                        return locationMatch;
                    }
                }
            }
        }
        return null;
    }

    private static String normalize(String formattedAddress) {
        // Removes the Unicode General Punctuation and Supplemental Punctuation blocks, ASCII
        // punctuation and the backslash. The next line collapses each run of whitespace to one
        // space; leading and trailing spaces are not trimmed.
        formattedAddress = formattedAddress.replaceAll("[\\u2000-\\u206F\\u2E00-\\u2E7F\\\\'!\"#$%&()*+,\\-./:;<=>?@\\[\\]^_`{|}~]", "");
        formattedAddress = formattedAddress.replaceAll("\\s+", " ");
        return formattedAddress;
    }
}
