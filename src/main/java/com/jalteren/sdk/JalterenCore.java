package com.jalteren.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalteren.sdk.activityrecognition.ActivityRecognitionController;
import com.jalteren.sdk.analytics.MobileStatsCollector;
import com.jalteren.sdk.authentication.AuthenticationProvider;
import com.jalteren.sdk.datastream.DataStreamManager;
import com.jalteren.sdk.datastream.IDataStreamController;
import com.jalteren.sdk.geolocation.FusedLocationTracker;
import com.jalteren.sdk.heartbeat.HeartbeatController;
import com.jalteren.sdk.phs.PhsManager;
import com.jalteren.sdk.scheduling.SyncScheduler;
import com.jalteren.sdk.transport.RequestQueue;
import com.jalteren.sdk.utils.Security;
import com.jalteren.sdk.utils.UserPreferences;
import com.jalteren.sdk.utils.WakelockPool;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main controller class for the JALTEREN SDK code.
 */
@SuppressLint("StaticFieldLeak")
public final class JalterenCore {
    protected static final Logger logger = LoggerFactory.getLogger(JalterenCore.class);

    /**
     * This instance serves only as the monitor that keeps initialize and reset from running at the
     * same time. startActivityRecognition and stopActivityRecognition lock the class instead, so
     * they are not ordered against this lock.
     */
    private final static JalterenCore lock = new JalterenCore();

    private static Configuration configuration;
    private static Context context;

    protected static Handler handler;

    private static SyncScheduler activityListener;

    private static DataStreamManager dataStream;

    private static MobileStatsCollector mobileStatsCollector;

    private static HeartbeatController heartbeatController;

    protected static AuthenticationProvider authenticator;

    protected static ActivityRecognitionController activityRecognitionController;

    protected static ICancellable signOutTask;

    private static boolean activityRecognitionSuppressed;

    /**
     * This flag is seeded from the stored token in initialize and set by the provider callback. It
     * separates the first authentication, which drives the ready notification, from later ones,
     * which only reach authentication listeners.
     */
    protected static final AtomicBoolean authenticated = new AtomicBoolean(false);
    protected static final AtomicBoolean initialized = new AtomicBoolean(false);
    protected static final CopyOnWriteArrayList<OnJalterenReadyListener> readyListeners = new CopyOnWriteArrayList<>();
    protected static final CopyOnWriteArrayList<AuthenticationListener> authListeners = new CopyOnWriteArrayList<>();

    /**
     * The default timeout value, in milliseconds.
     */
    private static long timeoutMillis = 10000;

    /**
     * Controls how the application responds to changes in user authentication.
     */
    public interface AuthenticationListener {
        /**
         * Called when a reauthentication is required.
         */
        void onReauthenticationRequired();

        /**
         * Called when the user has authenticated.
         */
        void onAuthenticated();
    }

    /**
     * Controls how the application responds when the JALTEREN SDK is ready for use.
     */
    public interface OnJalterenReadyListener {
        /**
         * Called when the JALTEREN SDK is ready for use.
         */
        void onJalterenReady();
    }

    /**
     * Handles notifying the client application of authentication events.
     */
    private static final AuthenticationProvider.AuthenticationListener authListener = new AuthenticationProvider.AuthenticationListener() {
        @Override
        public void onAuthenticated(String userId) {
            // Only the first switch from false to true runs the ready path. Any further
            // onAuthenticated call goes to the else branch and notifies authentication listeners
            // alone.
            if (authenticated.compareAndSet(false, true)) {
                notifyReadyIfAuthenticated();
            } else {
                // Nothing is posted unless the SDK is initialized, so listeners hear nothing
                // between a reset and the next initialize.
                if (initialized.get()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (AuthenticationListener l : authListeners) {
                                l.onAuthenticated();
                            }
                        }
                    });
                }
            }
        }

        // Failures are not forwarded. Listeners only learn of trouble through
        // onReauthenticationRequired when a token refresh fails.
        @Override
        public void onAuthenticationFailed(Error e) {}

        /**
         * If the token refresh did not succeed we will need to force the user's sign-out to the SDK
         * and require reauthentication.
         */
        @Override
        public void onRefreshTokenFailed() {
            // signOutOnAuthenticationError ignores the call while a sign-out is already running, so
            // repeated refresh failures start only one sign-out.
            authenticated.set(false);
            signOutOnAuthenticationError();
        }
    };

    /**
     * Suspends activity recognition.
     */
    private static Runnable suspendRunnable = new Runnable() {
        @Override
        public void run() {
            suspendActivityRecognition();
        }
    };

    /**
     * Initializes the JALTEREN SDK with the specified configuration.  Must be called before
     * attempting to use the SDK.
     *
     * @param ctx The context used in various places throughout the SDK
     * @param config The configuration settings for the SDK
     */
    public static void initialize(Context ctx, Configuration config) {
        // Listener callbacks are posted to this handler, so they always run on the main thread. It
        // is created once and kept across resets.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // Dropping a queued suspend keeps it from stopping the activity recognition that this
        // initialize starts.
        handler.removeCallbacks(suspendRunnable);

        synchronized (lock) {
            // A second initialize tears down the previous components first, so the registrations
            // below replace them instead of adding to them.
            if (initialized.get()) {
                reset();
            }

            // The reset above has already run, so a permission failure on re-initialize leaves the
            // SDK uninitialized rather than running on the old setup.
            if (!Security.hasPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                    !Security.hasPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)) {
                throw new SecurityException("Client must have ACCESS_COARSE_LOCATION and " +
                        "ACCESS_FINE_LOCATION permission to use the JALTEREN SDK");
            }

            // The application context is stored because the field is static and must not hold on
            // to an activity.
            context = ctx.getApplicationContext();
            configuration = config;

            authenticator = new AuthenticationProvider(context);

            WakelockPool.initialize(context);
            UserPreferences.load(context);

            RequestQueue q = RequestQueue.getInstance();
            // The queue takes the authenticator, so the authenticator has to be created before
            // this call.
            q.initialize(context, UserPreferences.getHttpStack(), authenticator);
            ShutdownRegistry.register(q);

            // A token stored from an earlier session makes the SDK ready at the end of this
            // method, with no wait for a callback.
            JalterenCore.authenticated.set(JalterenCore.authenticator.hasAccessToken());

            JalterenCore.authenticator.addListener(authListener);

            dataStream = new DataStreamManager(context, config.getDataStreamConfig(),
                    config.getPhsConfig(), config.isRealTimePhsCollectionEnabled());
            dataStream.start();
            ShutdownRegistry.register(dataStream);

            // LocationTracker is a shared singleton. It is started only if not already running,
            // and it keeps any provider already set.
            if (!LocationTracker.getInstance().isStarted()) {
                LocationTracker.getInstance().start();
            }

            if (LocationTracker.getInstance().getProvider() == null) {
                LocationTracker.getInstance().setProvider(
                        new FusedLocationTracker(context, "JALTEREN_SDK"));
            }

            // Skipped when suspendActivityRecognition has run since the last reset.
            if (!activityRecognitionSuppressed) {
                startActivityRecognition(context);
            }

            if (config.isUserLocationMonitoringEnabled()) {
                UserLocationReporter reporter = new UserLocationReporter();
                LocationTracker.getInstance().addListener(reporter);
                ShutdownRegistry.register(reporter);
            }

            activityListener = new SyncScheduler(context);
            activityListener.start();
            LocationTracker.getInstance().addListener(activityListener);
            ShutdownRegistry.register(activityListener);

            if (config.isAnalyticsCollectionEnabled()) {
                mobileStatsCollector = new MobileStatsCollector(
                        context, dataStream, config.getMobileStatsConfig());
                mobileStatsCollector.start();
                ShutdownRegistry.register(mobileStatsCollector);
            }


            // Activity recognition may have started before activityListener existed, so the
            // scheduler is attached to the controller here. If recognition is started later,
            // startActivityRecognition attaches it instead.
            if (activityRecognitionController != null) {
                activityRecognitionController.addActivityChangeListener(activityListener);
            }

            ShutdownRegistry.register(PhsManager.getInstance());
            ShutdownRegistry.register(LocationTracker.getInstance());

            heartbeatController = new HeartbeatController(context, config.getHeartbeatConfig());
            heartbeatController.start();
            ShutdownRegistry.register(heartbeatController);

            // Set only after every component has started, so ready listeners never see a
            // half-built SDK.
            initialized.set(true);

            // This fires now only when a stored token was found. Otherwise the provider's
            // onAuthenticated triggers it later.
            notifyReadyIfAuthenticated();
        }
    }

    /**
     * Resets the JALTEREN SDK, clearing any state information that has been stored up to this point.
     */
    public static void reset() {
        synchronized (lock) {
            if (!initialized.get()) {
                return;
            }

            if (handler != null) {
                handler.removeCallbacks(suspendRunnable);
            }

            // The provider's callbacks are detached first so they cannot reach components that are
            // being shut down.
            authenticator.removeListener(authListener);

            activityRecognitionSuppressed = false;

            if (activityRecognitionController != null) {
                activityRecognitionController.removeActivityChangeListener(activityListener);
                activityRecognitionController.stop();
                activityRecognitionController = null;
            }

            if (signOutTask != null) {
                signOutTask.cancel();
                signOutTask = null;
            }

            // Stops every component registered in initialize, including the shared request queue,
            // the PHS manager and the location tracker.
            ShutdownRegistry.shutdownAll();
            WakelockPool.releaseAll();

            // These are cleared so their getters return null after a reset. The handler is kept
            // for reuse.
            activityListener = null;
            dataStream = null;
            mobileStatsCollector = null;
            authenticator = null;
            configuration = null;
            context = null;

            // Cleared last, so isInitialized stays true until teardown has finished.
            initialized.set(false);
        }
    }

    /**
     * Suspends location checks and the mechanism to change the checks
     * when the user starts and ends their journey.
     */
    protected static void suspendActivityRecognition() {
        // Setting driving to false unpauses the location tracker. The flag then keeps the next
        // initialize from restarting recognition.
        stopActivityRecognition();
        setDriving(false);
        activityRecognitionSuppressed = true;
    }

    /**
     * Handles authentication error for the SDK.
     */
    protected static void signOutOnAuthenticationError() {
        // Only one sign-out runs at a time. Both callbacks clear the field so a later refresh
        // failure can start a new one, and reset cancels a pending one.
        if (signOutTask == null) {
            signOutTask = getUserManager().signOut(new UserManager.UserSignOutListener() {
                @Override
                public void onResult(Boolean signedOut) {
                    signOutTask = null;
                    notifyReauthenticationRequired();
                }

                @Override
                public void onError(Error e) {
                    signOutTask = null;
                    notifyReauthenticationRequired();
                }
            });
        }
    }

    /**
     * Handles notifying interested listeners that the client application needs to re-authorize with
     * the SDK.
     */
    protected static void notifyReauthenticationRequired() {
        // When not initialized the notification is dropped. This also avoids using the handler
        // before the first initialize has created it.
        if (initialized.get()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (AuthenticationListener l : authListeners) {
                        l.onReauthenticationRequired();
                    }
                }
            });
        }
    }

    /**
     * Tells the SDK that the user is currently driving.
     *
     * @param driving True if the user is driving
     */
    public static void setDriving(boolean driving) {
        // A value of true pauses the location tracker and false resumes it.
        LocationTracker.getInstance().setPaused(driving);
    }

    /**
     * Begin tracking user activity for devices that support activity recognition.
     *
     * @param ctx The context in which to perform operations.
     */
    public static synchronized void startActivityRecognition(Context ctx) {
        // The controller is created once and reused across start and stop calls. Only reset
        // discards it.
        if (activityRecognitionController == null) {
            activityRecognitionController = new ActivityRecognitionController(ctx);

            if (activityListener != null) {
                activityRecognitionController.addActivityChangeListener(activityListener);
            }
        }

        activityRecognitionController.start();
    }

    /**
     * Stop activity recognition tracking.
     */
    public static synchronized void stopActivityRecognition() {
        if (activityRecognitionController != null) {
            activityRecognitionController.stop();
        }
    }

    // ----------- [ Configuration Stuff ] --------------

    /**
     * Returns the configuration options set for the JALTEREN SDK
     *
     * @return The current configuration settings for the JALTEREN SDK.
     */
    public static Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Checks if the SDK is authenticated and initialized
     *
     * @return A boolean value indicating whether the SDK is ready for use.
     */
    public static boolean isReady() {
        // This checks the provider's token directly rather than the authenticated flag.
        return authenticator != null && authenticator.hasAccessToken() && initialized.get();
    }

    /**
     * Gets a value indicating whether the JALTEREN SDK has been initialized.
     *
     * @return A boolean value indicating whether the JALTEREN SDK has been initialized.
     */
    public static boolean isInitialized() {
        return initialized.get();
    }

    /**
     * Adds an {@link AuthenticationListener} object to the authentication listener list
     *
     * @param listener A listener object that responds to authentication requests
     * @return true if the new listener is added successfully to the list.
     */
    public static boolean addAuthenticationListener(AuthenticationListener listener) {
        if(listener == null || listener == null) {
            return false;
        }

        // A listener already in the list is rejected, so each one is called once per event.
        // Authentication listeners persist across ready notifications and resets.
        return !authListeners.contains(listener) && authListeners.add(listener);
    }

    /**
     * Adds an {@link OnJalterenReadyListener} object to the ready listeners list.
     *
     * @param listener The listener to add.
     * @return true if the new listener is added successfully to the list.
     */
    public static boolean addOnJalterenReadyListener(final OnJalterenReadyListener listener) {
        if (listener != null) {
            // Once the SDK is ready, the listener is called once on the main thread and is not
            // stored. The return value is the result of post, not of adding to a list.
            if (isReady()) {
                return handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onJalterenReady();
                    }
                });
            } else if (!readyListeners.contains(listener)) {
                // Stored ready listeners are one-shot. The list is cleared after the first ready
                // notification.
                return readyListeners.add(listener);
            }
        }

        return false;
    }

    /**
     * Removes an OnJalterenReadyListener from the ready listeners list.
     *
     * @param listener The listener to remove.
     * @return true if the listener is removed successfully from the list.
     */
    public static boolean removeOnJalterenReadyListener(OnJalterenReadyListener listener) {
        return listener != null && readyListeners.remove(listener);
    }

    /**
     * Notifies the ready and authentication listeners once the SDK is both authenticated and
     * initialized.
     */
    protected static void notifyReadyIfAuthenticated() {
        if (authenticated.get() && initialized.get()) {
            // Ready listeners fire before authentication listeners. Ready listeners are then
            // cleared, while authentication listeners stay registered for later events.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnJalterenReadyListener l : readyListeners) {
                        l.onJalterenReady();
                    }

                    readyListeners.clear();

                    for (AuthenticationListener l : authListeners) {
                        l.onAuthenticated();
                    }
                }
            });
        }
    }

    // ----------- [ Convenience Methods ] --------------

    /**
     * Gets the {@link AuthenticationProvider} on the SDK
     *
     * @return An AuthenticationProvider object
     */
    public static AuthenticationProvider getAuthenticator() {
        return authenticator;
    }

    /**
     * Gets the {@link IDataStreamController} object on the SDK
     *
     * @return An IDataStreamController object
     */
    public static IDataStreamController getDataStream() {
        return dataStream;
    }

    /**
     * Gets the user manager that provides authentication methods.
     *
     * @return The user manager
     */
    public static UserManager getUserManager() {
        // Every getter here returns a new manager, and nothing is cached.
        return new UserManager();
    }

    /**
     * Gets the tile manager.
     *
     * @return The tile manager
     */
    public static TileManager getTileManager() {
        return new TileManager();
    }

    /**
     * Gets the parking manager that provides parking information.
     *
     * @return The parking manager
     */
    public static ParkingManager getParkingManager() {
        // ParkingManager and LocationsManager read getConfiguration() in their constructors, so
        // these getters throw a NullPointerException before initialize or after reset.
        return new ParkingManager();
    }

    /**
     * Gets the route manager.
     *
     * @return The route manager
     */
    public static RouteManager getRouteManager() {
        return new RouteManager();
    }

    /**
     * Gets the locations manager that provides saved location information.
     *
     * @return The locations manager
     */
    public static LocationsManager getLocationsManager() {
        return new LocationsManager();
    }

    /**
     * Gets the {@link TripLibraryManager} for the JALTEREN SDK.
     *
     * @return The trip library manager
     */
    public static TripLibraryManager getTripLibraryManager() {
        return new TripLibraryManager();
    }

    /**
     * Gets the search manager.
     *
     * @return The search manager
     */
    public static SearchManager getSearchManager() {
        return new SearchManager();
    }

    /**
     * Gets the camera manager.
     *
     * @return The camera manager
     */
    public static CameraManager getCameraManager() {
        return new CameraManager();
    }

    /**
     * Gets the dangerous slowdowns manager.
     *
     * @return The dangerous slowdowns manager
     */
    public static DangerousSlowdownsManager getDangerousSlowdownsManager() {
        return new DangerousSlowdownsManager();
    }

    /**
     * Return a support id for this SDK instance.
     *
     * @return a string containing the support id
     * @throws JalterenException if the SDK is not initialized
     */
    public static String getSupportId() throws JalterenException {
        if(!initialized.get()) {
            throw new JalterenException(JalterenException.SDK_NOT_READY);
        }

        // The result is the user id and install id joined by a hyphen, for example "u1" and "abc"
        // give "u1-abc".
        return getAuthenticator().getUserId() + "-" + configuration.getInstallUniqueId();
    }
}
