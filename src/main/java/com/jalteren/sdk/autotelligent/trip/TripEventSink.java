/*
 * Turns location fixes, activity changes and trip events into trip starts and ends. Location fixes
 * pass through a filter chain, and each accepted fix, activity change or posted event becomes a
 * DataPoint queued on a single-thread executor, so processDataPoint handles them one at a time and
 * in arrival order. While no session is active, the detectors are asked whether to start a trip;
 * while one is active, the monitors are asked whether to end it. Before start() creates the
 * executor, incoming data is only dispatched as messages and never processed. shutdown() first
 * drains the queue and only then closes the session store and tears down the helpers.
 */
package com.jalteren.sdk.autotelligent.trip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.jalteren.sdk.Shutdownable;
import com.jalteren.sdk.activityrecognition.ActivityRecognitionController;
import com.jalteren.sdk.geolocation.LocationUpdateListener;
import com.jalteren.sdk.utils.ContextUtils;
import com.jalteren.sdk.utils.GroupNamingThreadFactory;
import com.jalteren.sdk.utils.WakelockPool;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Central hub for everything that happens during the recording phase of a trip.
 * All events flow into this service for processing.
 *
 * @exclude
 */
public class TripEventSink implements ActivityRecognitionController.ActivityChangeListener, Shutdownable,
        LocationUpdateListener {

    /**
     * Class logging tag.
     */
    private static final Logger LOG = LoggerFactory.getLogger(TripEventSink.class);

    /**
     * All types of events that occur during the recording phase of a trip.
     * @exclude
     */
    public static enum TripEvent {
        TRIP_START,
        BLUETOOTH_HFP_CONNECTED,
        BLUETOOTH_HFP_DISCONNECTED,
        TRIP_END,
        TRIP_ABORT,
        GEOFENCE_ENTER,
        GEOFENCE_EXIT
    }

    /**
     * Listener for recording event completeion.
     * @exclude
     */
    public interface TripRecorderListener {

        /** Trip end callback. */
        void onTripEnd(Location tentativeEnd);

        /** Trip start callback. */
        void onTripStart(List<Location> buffered);

        /** Trip abort callback - will not be invoked if there is no trip in progress. */
        void onTripAbort();

    }

    /** Trip recorder listeners. */
    private final List<TripRecorderListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Trip session storage.
     */
    protected final TripSessionManager sessionManager;

    /**
     * Dynamic geofence tracking.
     */
    protected final DynamicGeofenceTracker geofenceTracker;

    /**
     * Message dispatcher.
     */
    protected final TripMessageDispatcher dispatcher;

    /**
     * Executor for all data processing.
     */
    protected ExecutorService executor;

    /**
     * Event sinks for hardware.
     */
    private final Collection<TripLifecycle> lifecycles;

    /**
     * Event sinks for processing start determination.
     */
    private final Collection<TripDetector> detectors;

    /**
     * Monitors that determine when the active trip ends.
     */
    private final Collection<TripMonitor> monitors;

    /**
     * Location filter.
     */
    private final BaseLocationFilter filterChain;

    /**
     * Trip end determinations are stored here.
     */
    protected final TripEndStore tripEndStore;

    /**
     * Schedules the keep-alive alarm while a trip is active.
     */
    protected final KeepAliveScheduler keepAliveScheduler;

    /**
     * Local broadcast manager for the state request receiver.
     */
    private final LocalBroadcastManager broadcastManager;

    /**
     * Reply with whatever the last known state is.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        // The intent's action is compared ignoring case, so only the state-request action is
        // answered and other intents return without change.
        @Override public void onReceive(Context context, Intent intent) {
            if (intent == null
                || intent.getAction() == null
                || !intent.getAction().equalsIgnoreCase("com.jalteren.sdk.autotelligent.trip.GET_STATE")) {
                return;
            }

            // Only share the state when existing managers have loaded.
            if (sessionManager != null && tripEndStore != null) {
                // The code is 2 when no session is active, 3 when a session is active and a trip
                // end is pending, and 1 when a session is active with no pending end.
                final int state;
                if (!sessionManager.isSessionActive()) {
                    state = 2;
                } else if (tripEndStore.isTripEndPending()) {
                    state = 3;
                } else {
                    state = 1;
                }

                // The state is written into the received intent's extras; nothing is sent back,
                // and nothing is written when either manager is null.
                intent.putExtra("state", state);
            }
        }
    };

    /**
     * Constructor.
     */
    private TripEventSink(
            final LocalBroadcastManager broadcastManager,
            final TripSessionManager sessionManager,
            final ContextHolder context,
            final DynamicGeofenceTracker geofenceTracker,
            final TripMessageDispatcher dispatcher,
            final KeepAliveScheduler keepAliveScheduler,
            final TripEndStore tripEndStore) {
        this.broadcastManager = broadcastManager;
        this.tripEndStore = tripEndStore;
        this.geofenceTracker = geofenceTracker;
        this.sessionManager = sessionManager;
        this.dispatcher = dispatcher;
        // The single lifecycle gets the raw Context out of the holder; shutdown() aborts it and
        // resetState() stops it.
        this.lifecycles = Collections.<TripLifecycle>singletonList(
                new BluetoothHfpMonitor(context.context, this));

        // The start detectors nest: DelegatingTripDetector wraps BatteryGatedListener, which wraps
        // a composite of the average-speed, start-filter and activity-level detectors. Because
        // this list holds one outer detector, the break in processDataPoint ends the loop after
        // that one call whatever it returns.
        final CompositeTripListener activitySignalFilter = new CompositeTripListener(
                new AverageSpeedStartDetector(this),
                new TripStartFilter(),
                new ActivityLevelTripDetector());

        final BatteryGatedListener batteryFilter = new BatteryGatedListener(
                context.context,
                this,
                activitySignalFilter);

        this.detectors = Collections.<TripDetector>singletonList(
                new DelegatingTripDetector(context.context, this, batteryFilter));

        // The end-delay timer is nested inside BatteryTripMonitor, which is nested inside
        // LocationModeMonitor. processDataPoint checks the two monitors in list order and stops at
        // the first that triggers, so the location-mode chain is asked before TripEndFilter.
        final TripEndDelayMonitor endTimer = new TripEndDelayMonitor(this);
        final BatteryTripMonitor endMonitor = new BatteryTripMonitor(context.context, this, endTimer);
        this.monitors = Arrays.<TripMonitor>asList(
            new LocationModeMonitor(context.context, this, endMonitor),
            new TripEndFilter());

        // BaseLocationFilter.accept asks the next filter before doing its own check. For
        // DistanceSpeedFilter.accept this means AccuracyFilter runs first, then
        // SpeedEstimateFilter fills in a missing speed, and only then is the speed limit tested.
        // Example: a fix without speed that arrives while fewer than 5 recent fixes are kept gets
        // speed 0, so DistanceSpeedFilter accepts it through its has-speed branch.
        final AccuracyFilter accuracyFilter = new AccuracyFilter();
        final SpeedEstimateFilter speedEstimateFilter = new SpeedEstimateFilter(accuracyFilter);
        filterChain = new DistanceSpeedFilter(speedEstimateFilter);

        this.keepAliveScheduler = keepAliveScheduler;
        // The scheduler gets a reference back to this sink and gets its receiver registered here.
        // shutdown() unregisters that same receiver from the same context.
        this.keepAliveScheduler.tripMonitor = this;
        this.keepAliveScheduler.keepAliveReceiver = new KeepAliveScheduler.KeepAliveReceiver(keepAliveScheduler);
        this.keepAliveScheduler.context.registerReceiver(
                this.keepAliveScheduler.keepAliveReceiver,
                new IntentFilter("com.jalteren.sdk.trip.KEEP_ALIVE"));

        // Geofence transitions come back as posted events, so they go through the same queue and
        // detector/monitor pass as any other data point.
        this.geofenceTracker.callback = new DynamicGeofenceTracker.GeofenceCallback() {
            @Override public void enteredGeofence(final Location location) {
                postEvent(TripEvent.GEOFENCE_ENTER);
            }

            @Override public void exitedGeofence(final Location location) {
                postEvent(TripEvent.GEOFENCE_EXIT);
            }
        };

        broadcastManager.registerReceiver(
                stateReceiver,
                new IntentFilter("com.jalteren.sdk.autotelligent.trip.GET_STATE"));
    }

    /**
     * Constructor.
     * @param context Context.
     */
    public TripEventSink(final Context context) {
        // Every collaborator is built from the one Context. The private constructor then wires
        // them together and registers the broadcast receivers, so each instance needs a matching
        // shutdown().
        this(
            LocalBroadcastManager.getInstance(context),
            new TripSessionManager(context),
            new ContextHolder(context),
            new DynamicGeofenceTracker(context),
            TripMessageDispatcher.BROADCAST.withContext(context),
            new KeepAliveScheduler(context),
            new TripEndStore(context));
    }

    /**
     * @return The trip end saved state.
     */
    public TripEndStore getTripEndStore() {
        return tripEndStore;
    }

    /**
     * Starts all detection modules (if they're not already started).
     */
    public void start() {
        // The executor is created only once. Calling start() again re-seeds the filters, detectors
        // and monitors with the buffered locations, but keeps the same queue.
        if (null == executor) {
            executor = Executors.newSingleThreadExecutor(
                    new GroupNamingThreadFactory("TripRecorder"));
        }

        final List<Location> buffered = sessionManager.getBufferedLocations();

        // The filter chain is seeded before any detector or monitor sees the buffer, so the speed
        // checks have a previous fix to compare against.
        filterChain.onLocations(buffered);
        // Geofence tracking runs only while no trip is recorded. finishTrip restarts it when a
        // trip ends.
        if (!sessionManager.isSessionActive()) {
            geofenceTracker.start(buffered);
        }

        for (TripDetector detector : detectors) {
            detector.onLocations(buffered);
        }

        for (TripMonitor monitor : monitors) {
            // TripEndDelayMonitor uses this call to resume a pending trip end saved in
            // TripEndStore, so the timer survives a restart.
            monitor.onLocations(buffered);
        }

        for (TripLifecycle lifecycle : lifecycles) {
            lifecycle.start();
        }
    }

    /**
     * Adds a trip listener.
     * @param listener Listener.
     */
    public void addListener(final TripRecorderListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes a trip listener.
     * @param listener Listener.
     */
    public void removeListener(final TripRecorderListener listener) {
        listeners.remove(listener);
    }

    /**
    * @return Whether a trip is active.
    */
    public boolean isTripActive() {
        return sessionManager.isSessionActive();
    }

    /**
     * Dispatches a trip resume message.
     */
    public void resume() {
        dispatcher.dispatchTripResume();
    }

    @Override
    public void onActivityChanged(final int detectedActivity) {
        // The activity change is dispatched before the executor check, so listeners of the
        // dispatcher see it even before start() or when it is otherwise dropped.
        dispatcher.dispatchActivityChange(detectedActivity);

        if (null == executor) {
            return;
        }

        final DataPoint data = new ActivityDataPoint(detectedActivity);
        executor.execute(new DataPointRunnable(this, data));
    }

    @Override
    public void onLocationChanged(final Location location) {
        dispatcher.dispatchLocationChange(location);
        String.format(Locale.US, "%d %f,%f %f (%s) (%f)",
                location.getTime(),
                location.getLatitude(),
                location.getLongitude(),
                location.getSpeed(),
                location.hasSpeed(),
                location.getAccuracy());

        if (null == executor) {
            return;
        }

        // Geofence tracking is queued on the executor, so it runs on the same thread as
        // processDataPoint and before this fix's own data point.
        if (!sessionManager.isSessionActive()) {
            executor.execute(new Runnable() { public void run() {
                geofenceTracker.track(location);
            }});
        }

        // accept can set the speed on this same Location object, so the queued data point carries
        // the estimated speed.
        if (!filterChain.accept(location)) {
            return;
        }

        final DataPoint data = new LocationDataPoint(location);
        executor.execute(new DataPointRunnable(this, data));
    }

    @Override
    public void shutdown() {
        // Tasks already queued finish before the store is closed.
        if (executor != null) {
            // The executor runs one task at a time in order, so waiting on this empty task means
            // every data point queued earlier has been processed before the session store is
            // closed.
            try {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                    }
                }).get();
            } catch (InterruptedException e) {
                // If interrupted, the wait is given up, the interrupt flag is restored, and
                // shutdown carries on.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                // the empty task does not throw
            }
        }

        sessionManager.close();

        // resetState() restarts the detectors and monitors, which clears TripEndDelayMonitor's
        // samples, handler callbacks and pending end, before they are stopped below.
        resetState();

        final DynamicGeofenceTracker gc = geofenceTracker;
        gc.stop(true);
        // The tracker's transition receivers go too, so no transition reaches this stopped sink.
        gc.broadcaster.unregisterEnterReceiver("com.jalteren.sdk.trip.dynamic_geofence");
        gc.broadcaster.unregisterExitReceiver("com.jalteren.sdk.trip.dynamic_geofence");
        gc.locationTracker.setProviderKey("com.jalteren.sdk.trip.dynamic_geofence");
        gc.geofenceHistory.close();

        keepAliveScheduler.cancelKeepAlive();
        ContextUtils.unregisterReceiverSafely(
                keepAliveScheduler.context,
                keepAliveScheduler.keepAliveReceiver);

        // Detectors and monitors are stopped after the keep-alive alarm is cancelled, and the
        // lifecycles get abortTrip instead of stop.
        for (TripDetector detector : detectors) {
            detector.stop();
        }

        for (TripMonitor monitor : monitors) {
            monitor.stop();
        }

        for (TripLifecycle lifecycle : lifecycles) {
            lifecycle.abortTrip();
        }

        broadcastManager.unregisterReceiver(stateReceiver);

        if (executor != null) {
            // The executor reference is kept, so the null checks in the event methods do not guard
            // calls made after shutdown.
            executor.shutdown();
        }
    }

    /**
     * Stops and restarts the trip detectors to get back to square 1.
     */
    private synchronized void resetState() {
        // This runs while a trip ends and during shutdown. It uses the same lock as finishTrip, so
        // the two never interleave.
        geofenceTracker.reset();
        for (TripDetector detector : detectors) {
            detector.start();
        }

        for (TripMonitor monitor : monitors) {
            monitor.start();
        }

        for (TripLifecycle life : lifecycles) {
            life.stop();
        }
    }

    /**
     * Enqueue and event for processing.
     * @param event Event to enqueue.
     */
    final void postEvent(final TripEvent event) {
        // Events posted before start() are dropped without notice.
        if (null == executor) {
            return;
        }

        final DataPoint data = new EventDataPoint(event);
        executor.execute(new DataPointRunnable(this, data));
    }

    /**
     * Initialize trip.
     */
    private void startTrip() {
        // A trip starts only if the session manager reports no active session, so a second trigger
        // while recording does nothing.
        if (!sessionManager.isSessionActive()) {
            geofenceTracker.reset();

            // Abort a session left open, then start and persist a new one.
            final TripSessionManager manager = sessionManager;
            // A session object that is still held is marked with state 3 and reported as aborted
            // before the new session replaces it.
            if (manager.hasSession != null && manager.hasSession && manager.activeSession != null) {
                manager.adapter.setSessionState(manager.activeSession, 3);
                manager.broadcaster.dispatchTripAbort(0);
            }
            manager.activeSession = new TripSession();
            manager.hasSession = true;
            manager.adapter.createSession(manager.activeSession);
            manager.broadcaster.dispatchTripStart();

            // Schedule the recurring keep-alive alarm.
            final KeepAliveScheduler scheduler = keepAliveScheduler;
            // The first alarm fires one interval after now on the elapsed-realtime clock and then
            // repeats at that interval. The pending intent is stored on the scheduler so
            // cancelKeepAlive can cancel it.
            final long triggerAtMillis = SystemClock.elapsedRealtime() + KeepAliveScheduler.keepAliveInterval;
            scheduler.pendingIntent = KeepAliveScheduler.createKeepAliveIntent(scheduler.context);
            scheduler.alarmManager.setInexactRepeating(
                    2, triggerAtMillis, KeepAliveScheduler.keepAliveInterval, scheduler.pendingIntent);
            final Object[] alarmArgs = {triggerAtMillis, KeepAliveScheduler.keepAliveInterval, scheduler.pendingIntent};

            for (TripRecorderListener listener : listeners) {
                // Each listener gets the buffered locations fetched again at the time of its own
                // call.
                listener.onTripStart(sessionManager.getBufferedLocations());
            }
        }
    }

    /**
     * Stops the trip.
     * @param data Data point.
     */
    private synchronized void finishTrip(final DataPoint data) {
        // The buffer is read before the session is torn down, so geofence tracking restarts from
        // the trip's last locations.
        final List<Location> buffer = sessionManager.getBufferedLocations();

        // An abort marks the session with state 3. Any other triggering data point ends the trip
        // normally, with state 2.
        if (data instanceof EventDataPoint
                && TripEvent.TRIP_ABORT == ((EventDataPoint) data).value) {
            final TripSessionManager manager = sessionManager;
            if (manager.activeSession != null) {
                manager.adapter.setSessionState(manager.activeSession, 3);
                manager.activeSession = null;
                manager.hasSession = false;
                manager.broadcaster.dispatchTripAbort(1);
            }
            for (TripRecorderListener listener : listeners) {
                listener.onTripAbort();
            }
        } else {
            Location tripTerminator = null;
            final List<Location> locations = sessionManager.getBufferedLocations();
            // The trip's tentative end is the newest buffered fix. It is null when the buffer is
            // empty, and listeners get that null.
            if (locations != null && !locations.isEmpty()) {
                tripTerminator = locations.get(locations.size() - 1);
            }

            final TripSessionManager manager = sessionManager;
            manager.hasSession = false;
            // On a normal end the in-memory buffer is cleared, so the next trip starts with an
            // empty buffer. The abort path does not clear it.
            if (manager.bufferedLocations != null) {
                manager.bufferedLocations.clear();
            }
            if (manager.activeSession != null) {
                manager.adapter.setSessionState(manager.activeSession, 2);
                manager.activeSession = null;
                manager.broadcaster.dispatchTripEnd();
            }

            for (TripRecorderListener listener : listeners) {
                listener.onTripEnd(tripTerminator);
            }
        }

        resetState();

        // After a trip ends, geofence tracking restarts from the buffer captured at entry, and the
        // keep-alive alarm is cancelled.
        geofenceTracker.start(buffer);

        // Cancel the recurring keep-alive alarm.
        keepAliveScheduler.cancelKeepAlive();
    }

    /**
     * Processes each data point pushed into the buffer
     * and utilizes all the various filters.
     *
     * @param data the data point
     */
    protected final void processDataPoint(final DataPoint data) {
        data.toString();

        // Process incoming location information.
        if (data instanceof LocationDataPoint) {
            final Location location = ((LocationDataPoint) data).value;
            final TripSessionManager manager = sessionManager;
            // A fix is written to the active session's record only while a session exists. It is
            // buffered either way, so start detection has recent history.
            if (manager.activeSession != null) {
                manager.adapter.addRecord(manager.activeSession, location);
                manager.broadcaster.dispatchRecordWrite(location);
            }
            if (manager.bufferedLocations == null) {
                // The first fix after construction seeds the in-memory buffer with whatever the
                // adapter drains from storage.
                manager.bufferedLocations = new LinkedList<>(manager.adapter.drainBuffer());
            }
            manager.bufferedLocations.add(location);
            // The buffer keeps the newest 20 fixes. Example: the 21st add makes the size 21, so
            // the oldest is removed and 20 remain.
            if (manager.bufferedLocations.size() > 20) {
                manager.bufferedLocations.removeFirst();
            }
            manager.adapter.bufferLocation(location);
            manager.broadcaster.dispatchBufferWrite(location);
        }

        // Determine either the start or end conditions of a trip.
        if (sessionManager.isSessionActive()) {

            for (TripMonitor monitor : monitors) {
                if (monitor.shouldTrigger(data, sessionManager.getBufferedLocations())) {
                    monitor.getClass().getSimpleName();
                    // The return skips the detectors, so a data point that ends a trip can never
                    // start a new one in the same pass.
                    finishTrip(data);
                    return;
                }
            }

        } else {

            for (TripDetector detector : detectors) {
                if (detector.shouldTrigger(data, sessionManager.getBufferedLocations())) {
                    detector.getClass().getSimpleName();
                    // After startTrip the session is active, so the following data points go to
                    // the monitors.
                    startTrip();
                    break;
                }
            }

        }
    }

    /**
     * Wrapper for the executor.
     * @exclude
     */
    private static final class DataPointRunnable implements Runnable {

        /**
         * Sink that processes the data point.
         */
        private final TripEventSink sink;

        /**
         * Event data.
         */
        private final DataPoint dataPoint;

        /**
         * Wakelock id obtained at construction.
         */
        private int lockId;

        /**
         * Constructor.
         * @param sink Wrapped sink.
         */
        DataPointRunnable(final TripEventSink sink,
                          final DataPoint data) {
            // Only a null sink is rejected; the data point is not checked.
            if (sink == null) {
                throw new IllegalArgumentException("Constructor arguments must not be null");
            }

            this.sink = sink;
            this.dataPoint = data;
            // The wakelock is taken when the task is built on the caller's thread, so the device
            // stays awake while the task waits in the queue, not only while it runs.
            this.lockId = WakelockPool.obtain(
                    new StringBuilder("DataPointProcessor")
                        .append(":")
                        .append("lock")
                        .toString());
        }

        @Override public final void run() {
            // The finally block releases the wakelock whether processing returns or throws.
            try {
                sink.processDataPoint(dataPoint);
            } finally {
                // Released once processing returns or throws.
                WakelockPool.release(lockId);
            }
        }

    }

}
