/*
 * Process-wide location hub that wraps a swappable geolocation provider, receives that provider's
 * updates as its listener, and passes each update on to registered listeners and to a recorder.
 * The provider, the priority and the started flag work together. start and stop forward to
 * whichever provider is set, and setProvider stops the old provider, reapplies the stored priority
 * and starts the new one only while tracking is on. Each non-null update refreshes the bearing and
 * the last location, notifies one-shot listeners once and then drops them, notifies persistent
 * listeners, and finally records the location. shutdown clears this state and detaches the
 * provider.
 */
package com.jalteren.sdk;

import android.location.Location;

import com.jalteren.sdk.geolocation.FusedLocationTracker;
import com.jalteren.sdk.geolocation.LocationSettings;
import com.jalteren.sdk.geolocation.LocationUpdateListener;
import com.jalteren.sdk.phs.PhsManager;
import com.jalteren.sdk.phs.PhsRecorder;
import com.jalteren.sdk.utils.GeoUtils;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationTracker implements LocationSettings, LocationUpdateListener {

    protected static final Logger logger = LoggerFactory.getLogger(LocationTracker.class);

    /**
     * Created lazily by getInstance. The constructor already calls start, so the instance counts
     * as started even before any provider is attached.
     */
    private static LocationTracker instance;
    /**
     * Held while the provider is replaced, started, stopped or reconfigured, so a provider swap
     * and a priority update cannot interleave.
     */
    private final ReentrantLock lock;
    private final PhsRecorder store;

    private boolean started; // start()
    private boolean paused;

    /**
     * Null means no priority is requested; setPaused(true) and shutdown both leave it null.
     */
    protected Integer priority;
    private com.jalteren.sdk.geolocation.LocationTracker provider;
    private Location lastLocation;

    /**
     * Notified on the next update only and then cleared. Both queues are concurrent, so adding a
     * listener during a callback does not throw.
     */
    private ConcurrentLinkedQueue<LocationUpdateListener> oneShotListeners;
    private ConcurrentLinkedQueue<LocationUpdateListener> listeners;

    /**
     * NaN until a bearing is known, either reported by a location or computed from two successive
     * locations.
     */
    private float bearing = Float.NaN;

    private LocationTracker(PhsRecorder recorder) {
        store = recorder;

        lock = new ReentrantLock();

        oneShotListeners = new ConcurrentLinkedQueue<LocationUpdateListener>();
        listeners = new ConcurrentLinkedQueue<LocationUpdateListener>();

        // default location request priority
        setPriority(Integer.valueOf(105));
        // Sets started before any provider exists, so a provider given later through setProvider
        // is started right away.
        start();
    }

    /**
     * Gets a singleton instance of this class.
     */
    public static LocationTracker getInstance() {
        if (instance == null) {
            // The PhsManager instance becomes the recorder that receives every location update.
            instance = new LocationTracker(PhsManager.getInstance());
        }
        return instance;
    }

    /**
     * Associates a new LocationTracker, stopping the old one if present.
     */
    public void setProvider(com.jalteren.sdk.geolocation.LocationTracker tracker) {
        lock.lock();
        try {
            // The old provider is stopped even when it is the same object as the new one; it is
            // then restarted below if tracking is on.
            if (null != provider) {
                provider.stop();
            }

            provider = tracker;
            // Pushes the stored priority to the new provider; it only takes effect when that
            // provider is a FusedLocationTracker.
            setPriority(priority);

            // Passing null detaches the provider, and nothing is started then.
            if (started && null != provider) {
                provider.start(this);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sets the desired accuracy at which locations will be provided.
     * Only applied to the provider if it is a FusedLocationTracker.
     */
    @Override
    public void setPriority(Integer priority) {
        lock.lock();
        try {
            this.priority = priority;
            // Other provider types ignore the value, but it is still stored and is applied when a
            // fused provider is set later.
            if (provider instanceof FusedLocationTracker) {
                ((FusedLocationTracker) this.provider).setPriority(this.priority);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Gets the priority that is currently being used.
     *
     * @return The configured priority
     */
    @Override
    public Integer getPriority() {
        return priority;
    }

    public com.jalteren.sdk.geolocation.LocationTracker getProvider() {
        return provider;
    }

    public void setFusedRequest(com.google.android.gms.location.Geofence request) {
        if (null == request) {
            return;
        }

        // Geofence requests are dropped without notice for null and for non-fused providers.
        if (provider instanceof FusedLocationTracker) {
            lock.lock();
            try {
                ((FusedLocationTracker) provider).addGeofence(request);
            } finally {
                lock.unlock();
            }
        }
    }

    public void setProviderKey(String providerKey) {
        // Removes the geofence with this key from a fused provider and has no effect on other
        // providers.
        if (provider instanceof FusedLocationTracker) {
            lock.lock();
            try {
                ((FusedLocationTracker) provider).removeGeofence(providerKey);
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Starts tracking for last location change.
     */
    public void start() {
        started = true;
        lock.lock();
        try {
            if (null != provider) {
                provider.start(this);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Stops the tracker.
     */
    public void stop() {
        started = false;
        lock.lock();
        try {
            if (null != provider) {
                provider.stop();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Has the tracker been started?
     *
     * @return True if it has been started
     */
    public boolean isStarted() {
        return started;
    }

    public void setPaused(boolean paused) {
        if (paused == this.paused) {
            return;
        }

        this.paused = paused;

        // Pausing sets the priority to null and resuming restores the default 105, which replaces
        // any custom priority set earlier. A repeated call with the same value returns early
        // above.
        setPriority(this.paused ? null : Integer.valueOf(105));
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // Example: for location A and then location B without a bearing field, the bearing is
            // computed from A to B. A first location without a bearing leaves the bearing
            // unchanged.
            if (location.hasBearing()) {
                bearing = location.getBearing();
            } else {
                if (lastLocation != null) {
                    bearing = GeoUtils.getBearing(lastLocation, location);
                }
            }
            // Stored before notifying, so a listener that calls getLastLocation sees this update.
            lastLocation = location;
            if (!oneShotListeners.isEmpty()) {
                for (LocationUpdateListener listener : oneShotListeners) {
                    listener.onLocationChanged(lastLocation);
                }

                // Cleared after the loop, so each one-shot listener gets exactly this update.
                oneShotListeners.clear();
            }

            if (!listeners.isEmpty()) {
                for (LocationUpdateListener listener : listeners) {
                    listener.onLocationChanged(lastLocation);
                }
            }

            // Recording comes after all listeners, and the tracker registers itself again as the
            // recorder's listener on each update.
            store.setLocationListener(this).recordLocation(location);
        }
    }

    @Override
    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Adds a listener notified on every location update.
     */
    public boolean addListener(LocationUpdateListener listener) {
        // Returns false for null or for a listener already present, as found by contains through
        // equals.
        return listener != null && !listeners.contains(listener) && listeners.add(listener);
    }

    @Override
    public void shutdown() {
        // Reset so that a later setPaused(true) is not swallowed by the equality check.
        paused = false;
        stop();

        lastLocation = null;
        bearing = Float.NaN;

        // Cleared before setProvider(null), which then reapplies null as the priority.
        priority = null;

        oneShotListeners.clear();
        listeners.clear();
        store.shutdown();
        setProvider(null);
    }
}
