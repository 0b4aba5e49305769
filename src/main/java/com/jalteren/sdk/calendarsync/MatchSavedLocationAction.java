/*
 * Looks up a saved location matching the event. When one is found, its id and geo point are copied
 * onto the event. With no match, the event and the status are left unchanged.
 */
package com.jalteren.sdk.calendarsync;

import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.calendar.CalendarEvent;
import com.jalteren.sdk.calendar.SavedLocationMatcher;
import com.jalteren.sdk.model.Location;

public final class MatchSavedLocationAction extends CacheSyncAction<MatchSavedLocationAction> {
    private final SavedLocationMatcher locationResolver;

    public MatchSavedLocationAction (final ICacheManager cacheManager, final SavedLocationMatcher locationResolver) {
        super(cacheManager);
        this.locationResolver = locationResolver;
    }

    @Override
    final String describe() {
        return "Match saved location";
    }

    @Override
    public final void validate(final CalendarEvent calendarEvent) {
        final Location savedLocation = locationResolver.findMatchingLocation(calendarEvent);
        if (null != savedLocation) {
            // A location set here makes the geo-position step return from handleEvent without
            // starting a search.
            calendarEvent.setLocationId(savedLocation.getId());
            calendarEvent.setLocation(savedLocation.getGeoPoint());
        }
    }
}
