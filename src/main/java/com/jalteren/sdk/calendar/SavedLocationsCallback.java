/*
 * Receives the saved-locations response for SavedLocationMatcher and wakes its waiting thread. A
 * result is stored into the matcher, an error sets databaseError on the matcher's SyncResult, and
 * either path counts the latch down once.
 */
package com.jalteren.sdk.calendar;

import com.jalteren.sdk.LocationsManager;
import com.jalteren.sdk.model.SavedLocation;

import java.util.List;
import java.util.concurrent.CountDownLatch;

class SavedLocationsCallback implements LocationsManager.IGetSavedLocationsResponseListener {
    final SavedLocationMatcher matcher;
    final CountDownLatch latch;

    SavedLocationsCallback(final SavedLocationMatcher matcher, final CountDownLatch latch) {
        this.matcher = matcher;
        this.latch = latch;
    }

    @Override
    public void onResult(final List<SavedLocation> o) {
        storeLocations((List<SavedLocation>) o);
    }

    @Override
    public void onError(final com.jalteren.sdk.Error error) {
        // The latch is released on error too, so loadSavedLocations stops waiting before its 30 s
        // limit.
        matcher.syncResult.databaseError = true;
        latch.countDown();
    }

    public void storeLocations(final List<SavedLocation> savedLocations) {
        matcher.savedLocations = savedLocations;
        latch.countDown();
    }
}
