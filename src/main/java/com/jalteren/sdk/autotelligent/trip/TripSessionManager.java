/*
 * Front end for trip tracking that hands persistence to a TripSessionAdapter and caches what it
 * reads. The first isSessionActive call may block while a recent active session is claimed from
 * the database, and its answer is then kept. getBufferedLocations drains the stored buffer once
 * and serves the same list from then on. close() releases the adapter, after which its methods do
 * nothing.
 */
package com.jalteren.sdk.autotelligent.trip;

import android.content.Context;
import android.location.Location;

import java.io.Closeable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class TripSessionManager implements Closeable {
    final TripSessionAdapter adapter;
    final TripMessageDispatcher broadcaster;
    TripSession activeSession;
    LinkedList<Location> bufferedLocations;
    /**
     * Null until isSessionActive runs. After that its value is returned without querying again.
     */
    Boolean hasSession;

    public TripSessionManager(Context context) {
        this(new TripSessionAdapter(context), TripMessageDispatcher.BROADCAST.withContext(context));
    }

    private TripSessionManager(TripSessionAdapter adapter, TripMessageDispatcher broadcaster) {
        this.adapter = adapter;
        this.broadcaster = broadcaster;
    }

    public final boolean isSessionActive() {
        if(this.hasSession != null) {
            return this.hasSession;
        }

        // A session claimed here stays in activeSession, and hasSession caches the result even
        // when no session was found.
        if(this.activeSession == null) {
            this.activeSession = this.adapter.claimStaleSession();
        }

        return (this.hasSession = this.activeSession != null);
    }

    public final List<Location> getBufferedLocations() {
        if(bufferedLocations == null) {
            // Drained only on the first call. Later calls return this same snapshot even if the
            // database buffer has changed since.
            bufferedLocations = new LinkedList<>(this.adapter.drainBuffer());
        }

        return Collections.unmodifiableList(this.bufferedLocations);
    }

    public final void deleteSessions(List<TripSession> sessions) {
        // Null or empty lists never reach the adapter, so no delete task is queued for them.
        if(sessions != null && !sessions.isEmpty()) {
            this.adapter.deleteSessions(sessions);
        }
    }

    @Override
    public final void close() {
        this.adapter.close();
    }
}
