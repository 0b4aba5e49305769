/*
 * Matches calendar events to the user's saved locations by name. loadSavedLocations fetches the
 * list once through the locations manager, blocking for up to 30 seconds on a latch that
 * SavedLocationsCallback releases. The list is kept until reset clears it, and
 * findMatchingLocation compares an event's location name against it. Failures are reported through
 * the SyncResult passed to loadSavedLocations.
 */
package com.jalteren.sdk.calendar;

import android.content.SyncResult;
import android.text.TextUtils;

import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.LocationsManager;
import com.jalteren.sdk.model.SavedLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavedLocationMatcher {
    protected static final Logger logger = LoggerFactory.getLogger(SavedLocationMatcher.class);

    private final LocationsManager locationsManager;
    protected List<SavedLocation> savedLocations;
    private final LocationsManager.GetLocationsOptions options;
    private ICancellable pendingRequest;
    protected SyncResult syncResult;

    public SavedLocationMatcher() {
        this(JalterenCore.getLocationsManager());
    }

    private SavedLocationMatcher(final LocationsManager locationsManager) {
        this.locationsManager = locationsManager;

        this.options = null;
    }

    public final void loadSavedLocations(final SyncResult syncResult) {
        this.syncResult = syncResult;
        // When a list is already loaded it is reused, and only syncResult is replaced.
        if (savedLocations == null) {
            final CountDownLatch savedLocationsLatch = new CountDownLatch(1);
            // syncResult is assigned before this call because the callback writes databaseError
            // into it.
            locationsManager.getSavedLocations(options, new SavedLocationsCallback(this, savedLocationsLatch));
            try {
                // A timeout is not flagged as an error; it falls through to the empty list below.
                savedLocationsLatch.await(30000, TimeUnit.MILLISECONDS); // 30s
            } catch (final InterruptedException e) {
                this.syncResult.databaseError = true;
            }

            // After a timeout or an error the list becomes empty, so findMatchingLocation has a
            // list to scan.
            if (savedLocations == null) {
                savedLocations = new ArrayList<>();
            }
            pendingRequest = null;
        }
    }

    public final void reset() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        savedLocations = null;
    }

    public final SavedLocation findMatchingLocation(final CalendarEvent calendarEvent) {
        // Call loadSavedLocations first. The first saved location whose name equals the event's
        // ignoring case wins, e.g. "home" matches "Home".
        if (TextUtils.isEmpty(calendarEvent.getLocationName())) {
            return null;
        }

        for (final SavedLocation savedLocation : savedLocations) {
            if (calendarEvent.getLocationName().equalsIgnoreCase(savedLocation.getName())) {
                return savedLocation;
            }
        }

        return null;
    }
}
