/*
 * Hands out one section object per config type and drives the periodic config sync through a
 * ConfigSyncScheduler. Every section is built from the same SdkConfigPreferences. Each getter goes
 * through a LazySection wrapper, which creates its section by reflection on first use and then
 * caches it. start() schedules the sync tasks from the internal section's refresh interval and
 * then listens on that section, so a changed interval reschedules them. shutdown() cancels the
 * tasks, closes every section that was built and drops the cached instances, so a getter called
 * afterwards builds a fresh section.
 */
package com.jalteren.sdk.config;

import android.content.Context;

import com.jalteren.sdk.Shutdownable;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("UnusedDeclaration")
public class ConfigManager implements Shutdownable, SdkConfigurationChangedListener {

    protected static final Logger logger = LoggerFactory.getLogger(ConfigManager.class);
    /**
     * Both collaborators are passed in by the private constructor; the preferences object is
     * handed to every section this manager builds.
     */
    protected final ConfigSyncScheduler scheduler;
    protected final SdkConfigPreferences preferences;

    /**
     * The internal sync section has no getter here; start() reads it, and shutdown() reaches it
     * through reflection like the other wrappers.
     */
    private final LazySection<SdkInternalConfig> internalConfig = new LazySection<>(SdkInternalConfig.class);
    private final LazySection<NetworkingConfig> networkingConfig = new LazySection<>(NetworkingConfig.class);
    private final LazySection<IncidentsConfig> incidentsConfig = new LazySection<>(IncidentsConfig.class);
    private final LazySection<ItineraryConfig> itineraryConfig = new LazySection<>(ItineraryConfig.class);
    private final LazySection<RoutesConfig> routesConfig = new LazySection<>(RoutesConfig.class);
    private final LazySection<TrafficQualityConfig> trafficQualityConfig = new LazySection<>(TrafficQualityConfig.class);
    private final LazySection<TrafficTilesConfig> trafficTilesConfig = new LazySection<>(TrafficTilesConfig.class);
    private final LazySection<CamerasConfig> camerasConfig = new LazySection<>(CamerasConfig.class);
    private final LazySection<GasStationsConfig> gasStationsConfig = new LazySection<>(GasStationsConfig.class);
    private final LazySection<ParkingConfig> parkingConfig = new LazySection<>(ParkingConfig.class);
    private final LazySection<LocationSourceConfig> locationSourceConfig = new LazySection<>(LocationSourceConfig.class);
    private final LazySection<LocationsManagerConfig> locationsManagerConfig = new LazySection<>(LocationsManagerConfig.class);
    private final LazySection<PhsConfig> phsConfig = new LazySection<>(PhsConfig.class);
    private final LazySection<AlertsManagerConfig> alertsManagerConfig = new LazySection<>(AlertsManagerConfig.class);
    private final LazySection<AnalyticsConfig> analyticsConfig = new LazySection<>(AnalyticsConfig.class);
    /**
     * Holds a UserLocationConfig, which getSettingsConfig() returns.
     */
    private final LazySection<UserLocationConfig> settingsConfig = new LazySection<>(UserLocationConfig.class);
    private final LazySection<CalendarConfig> calendarConfig = new LazySection<>(CalendarConfig.class);
    private final LazySection<DangerousSlowdownsConfig> dangerousSlowdownsConfig = new LazySection<>(DangerousSlowdownsConfig.class);
    private final LazySection<MobileStatsConfig> mobileStatsConfig = new LazySection<>(MobileStatsConfig.class);
    private final LazySection<HeartbeatConfig> heartbeatConfig = new LazySection<>(HeartbeatConfig.class);
    private final LazySection<DataStreamConfig> dataStreamConfig = new LazySection<>(DataStreamConfig.class);

    private ConfigManager(SdkConfigPreferences preferences, ConfigSyncScheduler scheduler) {
        this.preferences = preferences;
        this.scheduler = scheduler;
    }

    /**
     * Preferences and scheduler are both created from the same context; no section is built until
     * a getter or start() asks for one.
     */
    public ConfigManager(Context context) {
        this(new SdkConfigPreferences(context), new ConfigSyncScheduler(context));
    }

    /**
     * Each getter returns the cached section, building it on first call; it returns null if
     * building the section threw.
     */
    public NetworkingConfig getNetworkingConfig() {
        return networkingConfig.getSection();
    }

    public IncidentsConfig getIncidentsConfig() {
        return incidentsConfig.getSection();
    }

    public ItineraryConfig getItineraryConfig() {
        return itineraryConfig.getSection();
    }

    public RoutesConfig getRoutesConfig() {
        return routesConfig.getSection();
    }

    public TrafficQualityConfig getTrafficQualityConfig() {
        return trafficQualityConfig.getSection();
    }

    public TrafficTilesConfig getTrafficTilesConfig() {
        return trafficTilesConfig.getSection();
    }

    public CamerasConfig getCamerasConfig() {
        return camerasConfig.getSection();
    }

    public GasStationsConfig getGasStationsConfig() {
        return gasStationsConfig.getSection();
    }

    public ParkingConfig getParkingConfig() {
        return parkingConfig.getSection();
    }

    public LocationSourceConfig getLocationSourceConfig() {
        return locationSourceConfig.getSection();
    }

    public LocationsManagerConfig getLocationsManagerConfig() {
        return locationsManagerConfig.getSection();
    }

    public PhsConfig getPhsConfig() {
        return phsConfig.getSection();
    }

    public AlertsManagerConfig getAlertsManagerConfig() {
        return alertsManagerConfig.getSection();
    }

    public AnalyticsConfig getAnalyticsConfig() {
        return analyticsConfig.getSection();
    }

    public UserLocationConfig getSettingsConfig() {
        return settingsConfig.getSection();
    }

    public CalendarConfig getCalendarConfig() {
        return calendarConfig.getSection();
    }

    public DangerousSlowdownsConfig getDangerousSlowdownsConfig() {
        return dangerousSlowdownsConfig.getSection();
    }

    public MobileStatsConfig getMobileStatsConfig() {
        return mobileStatsConfig.getSection();
    }

    public HeartbeatConfig getHeartbeatConfig() {
        return heartbeatConfig.getSection();
    }

    public DataStreamConfig getDataStreamConfig() {
        return dataStreamConfig.getSection();
    }

    /**
     * Must run before any change callback can arrive, because it is the only place this manager
     * registers itself as a listener.
     */
    public void start() {
        // Building the internal section here also registers its broadcast receiver, so later
        // change broadcasts for it can reach this manager.
        SdkInternalConfig config = internalConfig.getSection();
        // scheduleTasks receives the whole section, not just the interval value.
        scheduler.scheduleTasks(config);
        scheduler.gcmManager.schedule(scheduler.periodicTask);
        // the second task is only scheduled when the refresh interval (ms) exceeds the one-off window (s)
        if (TimeUnit.MILLISECONDS.toSeconds(config.getRefreshInterval()) > ConfigSyncScheduler.syncIntervalSeconds) {
            // With the default interval of 14,400,000 ms, the left side of the check above is
            // 14,400 s.
            scheduler.gcmManager.schedule(scheduler.oneoffTask);
        }
        // Returns the same cached instance as above. The section holds only a weak reference to
        // this manager, so callbacks stop once nothing else holds the manager.
        internalConfig.getSection().registerChangeListener(this);
    }

    /**
     * Reverses start() and lazy loading, so that no sync tasks or section receivers outlive the
     * manager.
     */
    @Override
    public void shutdown() {
        // Tasks are cancelled first, so none runs against sections that are being closed.
        scheduler.cancelTasks();
        LazySection field;
        // Walks the fields declared on the runtime class and handles each one whose type is
        // LazySection; every other field is skipped.
        for (Field f : this.getClass().getDeclaredFields()) {
            if (f.getType().isAssignableFrom(LazySection.class)) {
                try {
                    field = ((LazySection) f.get(this));
                    // Only built sections are closed, which unregisters their receivers; this
                    // avoids building an unused section just to close it.
                    if (field.isLoaded()) {
                        field.getSection().close();
                    }
                    // Clearing the field on every wrapper means a getter called after shutdown
                    // constructs and registers a new section.
                    field.section = null;
                } catch (IllegalAccessException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Cancelling before rescheduling keeps tasks set up for the old interval from running
     * alongside the new ones. Unlike start(), this path schedules only the periodic task and never
     * the one-off task.
     */
    @Override
    public void onSdkConfigurationChanged(SdkConfigSection section) {
        if (section instanceof SdkInternalConfig) {
            scheduler.cancelTasks();
            scheduler.scheduleTasks((SdkInternalConfig) section);
            scheduler.gcmManager.schedule(scheduler.periodicTask);
        }
    }

    /**
     * Wraps one section type and builds it on demand through its package-private constructor that
     * takes SdkConfigPreferences, using the outer manager's preferences.
     */
    private class LazySection<T extends SdkConfigSection> {
        /**
         * A null value means the section is not built yet, was cleared by shutdown(), or failed to
         * build.
         */
        T section;
        private final Class<T> sectionClass;

        protected LazySection(Class<T> sectionClass) {
            this.sectionClass = sectionClass;
        }

        @SuppressWarnings({"BooleanMethodIsAlwaysInverted"})
        public final boolean isLoaded() {
            return section != null;
        }

        /**
         * Once a section is built, later calls return that same instance until shutdown() clears
         * it.
         */
        public final T getSection() {
            if (isLoaded()) {
                return section;
            }
            try {
                // getDeclaredConstructor finds the non-public constructor. Any exception leaves
                // section null, so this call returns null and the next call tries again.
                section = sectionClass.getDeclaredConstructor(SdkConfigPreferences.class).newInstance(preferences);
            } catch (Exception e) {
                // ignore
            }
            return section;
        }
    }
}
