/*
 * Uploads recorded trips and deletes sessions that are no longer needed. sync() loads the active
 * sessions, runs each one's locations through the filters and then the validators, and gathers the
 * non-empty results as trips. It starts a single upload for all trips, deletes vetoed and stale
 * sessions while the upload runs, and then blocks on a latch until a callback fires or 45 seconds
 * pass. The upload callback deletes the loaded sessions only on success.
 */
package com.jalteren.sdk.autotelligent.trip;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.ISyncTask;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.TripLibraryManager;
import com.jalteren.sdk.model.JsonRestEntityBase;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sync task for finalizing session locations. If valid, schedules them for upload.
 * @exclude
 */
public class TripSyncTask implements ISyncTask, Closeable {

    /**
     * Class logging tag.
     */
    protected static final Logger LOG = LoggerFactory.getLogger(TripSyncTask.class);

    /**
     * Trip session storage.
     */
    protected final TripSessionManager sessionManager;

    /**
     * Trip library wrapper for uploading trips.
     */
    protected final TripLibraryManager tripLibraryManager;

    /**
     * Dispatches trip event messages.
     */
    protected final TripMessageDispatcher dispatcher;

    /**
     * Optionally veto the trip for being invalid.
     */
    private final Collection<LocationValidator> validators;

    /**
     * Location filters to apply to the trip.
     */
    private final Collection<LocationFilter> filters;

    /**
     * Constructor.
     * @param context Context
     */
    public TripSyncTask(final Context context) {
        this(
                new TripSessionManager(context),
                JalterenCore.getTripLibraryManager(),
                TripMessageDispatcher.BROADCAST.withContext(context));
    }

    /**
     * Constructor.
     *
     * @param manager  Trip session storage
     * @param library  Trip data upload library
     * @param state    Trip message dispatcher
     */
    private TripSyncTask(
            final TripSessionManager manager,
            final TripLibraryManager library,
            final TripMessageDispatcher state) {
        this.sessionManager = manager;
        this.tripLibraryManager = library;
        this.dispatcher = state;
        // With one validator and one filter, isVetoed and the filter loop each come down to a
        // single call per session.
        this.validators = Collections.<LocationValidator>singletonList(
                new ShortTripDistanceCheck());
        this.filters = Collections.<LocationFilter>singletonList(new LocationTrackFilter());
    }

    @Override
    public void setExtras(final Bundle bundle) {
    }

    @Override
    public SyncResult sync() {

        final List<List<Location>> trips = new ArrayList<>();
        final List<TripSession> sessions = sessionManager.adapter.loadActiveSessions();
        // A null or empty session list ends the sync at once, so stale sessions are not cleaned up
        // on this path.
        if (sessions == null || sessions.isEmpty()) {
            return SyncResult.SUCCESS;
        }

        List<TripSession> vetoedSessions = new ArrayList<>();
        for (final TripSession session : sessions) {
            List<Location> locations = session.locations;
            // Filters are applied one after another, each to the previous one's output. A session
            // whose location list is null skips them and is neither vetoed nor uploaded.
            if (locations != null) {
                for (LocationFilter filter : filters) {
                    locations = filter.filter(locations);
                }
            }

            // A vetoed session is kept out of the upload and deleted later. A non-vetoed session
            // whose locations filter down to empty is neither uploaded nor deleted here.
            if (locations != null && isVetoed(locations)) {
                dispatcher.dispatchTripVeto();
                vetoedSessions.add(session);

            } else if (locations != null && !locations.isEmpty()) {
                trips.add(locations);
            }

        }

        // With nothing to upload, cleanup runs at once and the sync returns without waiting.
        if (trips.isEmpty()) {
            deleteVetoed(vetoedSessions);
            deleteStaleSessions();
            return SyncResult.SUCCESS;
        }

        final CountDownLatch latch = new CountDownLatch(1);
        final Runnable done = new Runnable() {
            @Override public void run() {
                latch.countDown();
            }
        };

        // All trips go into one upload request, with the first one seeding the options.
        final TripLibraryManager.TripLibraryUploadOptions options =
                new TripLibraryManager.TripLibraryUploadOptions(trips.get(0));
        for (int i = 1, l = trips.size(); i < l; i++) {
            options.addTrip(trips.get(i));
        }

        final ICancellable cancellable = tripLibraryManager.uploadTrips(options,
                new TripLibraryManager.ITripLibraryUploadListener() {
                    @Override public void onResult(final JsonRestEntityBase response) {
                        onUploaded(response);
                    }

                    public void onUploaded(final JsonRestEntityBase response) {
                        // Success deletes every session loaded at the start of sync, including
                        // vetoed ones already deleted below.
                        sessionManager.deleteSessions(sessions);
                        dispatcher.dispatchTripUpload(trips.size());
                        dispatcher.dispatchTripDelete(2);
                        done.run();
                    }

                    // An error only releases the latch. The sessions are kept, and sync still
                    // reports success.
                    @Override public void onError(final com.jalteren.sdk.Error error) {
                        done.run();
                    }
                });

        // This cleanup runs while the upload is in flight, before the wait begins.
        deleteVetoed(vetoedSessions);
        deleteStaleSessions();

        try {
            // The wait is capped at 45 seconds, and cancel is called in every case, including
            // after a callback has already fired.
            latch.await(45000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            cancellable.cancel();
        }

        return SyncResult.SUCCESS;
    }

    /**
     * Deletes the sessions the store reports as stale.
     */
    private void deleteStaleSessions() {
        // Sessions the adapter reports as completed are deleted on every sync that reaches this
        // point. The delete message goes out only when at least one existed.
        final List<TripSession> stale = sessionManager.adapter.loadCompletedSessions();
        sessionManager.deleteSessions(stale);
        if (!stale.isEmpty()) {
            dispatcher.dispatchTripDelete(1);
        }
    }

    /**
     * Deletes the sessions that were vetoed as invalid.
     */
    private void deleteVetoed(final List<TripSession> vetoedSessions) {
        if (!vetoedSessions.isEmpty()) {
            sessionManager.deleteSessions(vetoedSessions);
            dispatcher.dispatchTripDelete(0);
        }
    }

    /**
     * Tests for validation issues.
     * @param session Data
     */
    private boolean isVetoed(final List<Location> session) {
        // The first validator whose isValid returns true marks the session as vetoed, and the rest
        // are not asked.
        for (LocationValidator validator : validators) {
            if (validator.isValid(session)) {
                validator.getClass().getSimpleName();
                return true;
            }
        }

        return false;
    }

    @Override
    public long getMeteredSyncTimeoutMs() {
        return 0;
    }

    @Override public void close() {
        // Closes the session store this task built. The null check matters only for subclasses
        // that pass no manager.
        if (sessionManager != null) {
            sessionManager.close();
        }
    }

}
