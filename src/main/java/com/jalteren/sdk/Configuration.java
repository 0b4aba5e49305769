/*
 * Holds the app, device and feature-flag settings the SDK reads at run time, created through the
 * nested Builder. The Builder reads the app key, ID, name and version from the package manifest,
 * and derives a device id from the secure settings or from DeviceIdProvider. build() rejects a
 * missing key or ID, and with initOnBuild, which is on by default, starts ConfigManager before
 * returning. Each Configuration copies the Builder's values into final fields, while every
 * per-feature config getter asks ConfigManager again on each call. The install id lives in
 * UserPreferences, so those preferences must be loaded before it is available.
 */
package com.jalteren.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.jalteren.sdk.config.AlertsManagerConfig;
import com.jalteren.sdk.config.AnalyticsConfig;
import com.jalteren.sdk.config.CalendarConfig;
import com.jalteren.sdk.config.CamerasConfig;
import com.jalteren.sdk.config.ConfigManager;
import com.jalteren.sdk.config.DangerousSlowdownsConfig;
import com.jalteren.sdk.config.DataStreamConfig;
import com.jalteren.sdk.config.GasStationsConfig;
import com.jalteren.sdk.config.HeartbeatConfig;
import com.jalteren.sdk.config.IncidentsConfig;
import com.jalteren.sdk.config.ItineraryConfig;
import com.jalteren.sdk.config.LocationSourceConfig;
import com.jalteren.sdk.config.LocationsManagerConfig;
import com.jalteren.sdk.config.MobileStatsConfig;
import com.jalteren.sdk.config.NetworkingConfig;
import com.jalteren.sdk.config.ParkingConfig;
import com.jalteren.sdk.config.PhsConfig;
import com.jalteren.sdk.config.RoutesConfig;
import com.jalteren.sdk.config.TrafficQualityConfig;
import com.jalteren.sdk.config.TrafficTilesConfig;
import com.jalteren.sdk.config.UserLocationConfig;
import com.jalteren.sdk.device.DeviceIdProvider;
import com.jalteren.sdk.device.AppPermissionChecker;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Configuration {
    protected final static Logger logger  = LoggerFactory.getLogger(Configuration.class);

    /**
     * Source of every per-feature config object; kept so each getter returns what ConfigManager
     * holds at call time rather than a copy taken at build time.
     */
    private final ConfigManager configProvider;

    private final String appKey;
    private final String appVersion;
    private final String appId;
    private final String appName;

    private final String deviceUniqueId;

    private final boolean calendarSyncEnabled;
    private final boolean calendarDefaultNotificationEnabled;
    private final int calendarDefaultNotificationTime;

    private final boolean tripRecordingEnabled;
    private final boolean locationLearningEnabled;
    private final boolean userLocationMonitoringEnabled;
    private final boolean analyticsCollectionEnabled;
    private final boolean initOnBuild;
    private final boolean realTimePhsCollectionEnabled;

    /**
     * Package-private, so instances come only from Builder.build(), which has already checked that
     * appKey and appId are non-empty.
     */
    Configuration(Builder builder){
        appKey = builder.appKey;
        appVersion = builder.appVersion;
        appId = builder.appId;
        appName = builder.appName;

        deviceUniqueId = builder.deviceUniqueId;

        calendarSyncEnabled = builder.calendarSyncEnabled;
        calendarDefaultNotificationEnabled = builder.calendarNotificationsEnabled;
        calendarDefaultNotificationTime = builder.calendarDefaultNotificationTime;

        tripRecordingEnabled = builder.tripRecordingEnabled;
        locationLearningEnabled = builder.locationLearningEnabled;
        userLocationMonitoringEnabled = builder.userLocationMonitoringEnabled;
        analyticsCollectionEnabled = builder.analyticsEnabled;
        initOnBuild = builder.initOnBuild;
        realTimePhsCollectionEnabled = builder.realTimePhsCollectionEnabled;
        configProvider = builder.configProvider;
    }

    public String getSdkName() {
        return "JALTERENMobileSDK-Android";
    }

    public String getSdkVersion() {
        return "7.0.0";
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppVersion(){
        return appVersion;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Returns null until UserPreferences is loaded. Once loaded, the first call with no stored
     * value creates a random UUID and saves it, and later calls read that saved value back instead
     * of making a new one.
     */
    public String getInstallUniqueId() {
        if (!UserPreferences.loaded())
        {
            return null;
        }

        String id = UserPreferences.getInstallationIdHash();
        if (TextUtils.isEmpty(id))
        { //no user preference
            id = UUID.randomUUID().toString();
            UserPreferences.setInstallationIdHash(id);
        }

        return id;
    }

    public String getDeviceUniqueId() {
        return deviceUniqueId;
    }

    public String getDevicePlatform() {
        return "Android";
    }

    public String getDevicePlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel(){
        return Build.MODEL;
    }

    public String getDeviceManufacturer(){
        return Build.MANUFACTURER;
    }

    /**
     * Prefers the device id; when that is null or empty, falls back to the install id, which is
     * itself null if UserPreferences has not loaded yet.
     */
    public String getVehicleId() {
        return TextUtils.isEmpty(getDeviceUniqueId()) ? getInstallUniqueId() : getDeviceUniqueId();
    }

    /**
     * Like every per-feature getter below, this forwards to ConfigManager on each call and caches
     * nothing in this class.
     */
    public NetworkingConfig getNetworkingConfig() {
        return configProvider.getNetworkingConfig();
    }

    public IncidentsConfig getIncidentsConfig() {
        return configProvider.getIncidentsConfig();
    }

    public ItineraryConfig getItineraryConfig() {
        return configProvider.getItineraryConfig();
    }

    public RoutesConfig getRoutesConfig() {
        return configProvider.getRoutesConfig();
    }

    public TrafficQualityConfig getTrafficQualityConfig() {
        return configProvider.getTrafficQualityConfig();
    }

    public TrafficTilesConfig getTrafficTilesConfig() {
        return configProvider.getTrafficTilesConfig();
    }

    public CamerasConfig getCamerasConfig() {
        return configProvider.getCamerasConfig();
    }

    public GasStationsConfig getGasStationsConfig() {
        return configProvider.getGasStationsConfig();
    }

    public ParkingConfig getParkingConfig() {
        return configProvider.getParkingConfig();
    }

    public LocationSourceConfig getLocationSourceConfig() {
        return configProvider.getLocationSourceConfig();
    }


    public LocationsManagerConfig getLocationsManagerConfig() {
        return configProvider.getLocationsManagerConfig();
    }

    public PhsConfig getPhsConfig() { return configProvider.getPhsConfig(); }

    public AlertsManagerConfig getAlertsManagerConfig() {
        return configProvider.getAlertsManagerConfig();
    }

    public AnalyticsConfig getAnalyticsConfig() {
        return configProvider.getAnalyticsConfig();
    }
    
    /**
     * Backed by ConfigManager.getSettingsConfig(), not by a getter named after the user location
     * config.
     */
    public UserLocationConfig getUserLocationConfig() {
        return configProvider.getSettingsConfig();
    }

    public CalendarConfig getCalendarConfig() {
        return configProvider.getCalendarConfig();
    }

    public DangerousSlowdownsConfig getDangerousSlowdownsConfig() {
        return configProvider.getDangerousSlowdownsConfig();
    }
    
    public MobileStatsConfig getMobileStatsConfig() {
        return configProvider.getMobileStatsConfig();
    }

    public HeartbeatConfig getHeartbeatConfig() {
        return configProvider.getHeartbeatConfig();
    }

    public DataStreamConfig getDataStreamConfig() {
        return configProvider.getDataStreamConfig();
    }

    // Internal Flags

    public boolean isTripRecordingEnabled() {
        return tripRecordingEnabled;
    }

    public boolean isLocationLearningEnabled() {
        return locationLearningEnabled;
    }

    public boolean isCalendarSyncEnabled() {
        return calendarSyncEnabled;
    }

    public boolean isCalendarDefaultNotificationEnabled() {
        return calendarDefaultNotificationEnabled;
    }

    public int getCalendarDefaultNotificationTime() {
        return calendarDefaultNotificationTime;
    }

    public boolean isUserLocationMonitoringEnabled() {
        return userLocationMonitoringEnabled;
    }

    public boolean isAnalyticsCollectionEnabled() {
        return analyticsCollectionEnabled;
    }

    public boolean isRealTimePhsCollectionEnabled() {
        return realTimePhsCollectionEnabled;
    }


    /**
     * Collects settings with their defaults; manifest and device values are read once in the
     * constructor, and the setters may then change the flags before build().
     */
    public static final class Builder {

        protected final  Context context;

        protected final ConfigManager configProvider;
        protected final DeviceIdProvider deviceIdProvider;

        String appKey;
        String appVersion = "unknown";
        String appId;
        String appName;
        String deviceUniqueId;

        boolean initOnBuild = true;

        boolean calendarSyncEnabled;
        boolean calendarNotificationsEnabled = true;
        boolean tripRecordingEnabled;
        boolean locationLearningEnabled;
        boolean analyticsEnabled = true;
        boolean userLocationMonitoringEnabled;
        boolean realTimePhsCollectionEnabled;

        int calendarDefaultNotificationTime = 10;


        /**
         * Public entry point: wires a new ConfigManager and a DeviceIdProvider that checks app
         * permissions, both built from the same context.
         */
        public Builder(Context ctx){
            this(ctx, new ConfigManager(ctx), new DeviceIdProvider(ctx, new AppPermissionChecker(ctx)));
        }

        /**
         * Each manifest read sits in its own try, so one failure leaves only that value at its
         * default and the other values still load.
         */
        private Builder(Context ctx, ConfigManager configManager, DeviceIdProvider deviceIdProvider){
            this.context = ctx;
            this.configProvider = configManager;
            this.deviceIdProvider = deviceIdProvider;
            try {
                String packageName = context.getPackageName();
                PackageManager packageManager = context.getPackageManager();
                // GET_META_DATA is needed for metaData to be filled. If the manifest has no
                // meta-data, metaData is null, the next line throws, the catch swallows it, and
                // appKey and appId stay null, so build() later fails with code 15001.
                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                appKey = appInfo.metaData.getString("com.jalteren.appKey");
                appId = appInfo.metaData.getString("com.jalteren.appId");
            }
            catch (Exception e){
                // ignored
            }

            try {
                appName = this.context.getPackageName();
            }
            catch (Exception e){
                //ignored
            }

            // The version name and version code are joined with a dot. Any failure keeps
            // "unknown".
            try {
                PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
                int manifestVersionCode = packageInfo.versionCode ;
                String manifestVersionName = packageInfo.versionName;
                // For versionName "2.3" and versionCode 45 this yields "2.3.45"; a null
                // versionName is printed as the text null.
                appVersion = String.format("%1$s.%2$s", manifestVersionName, manifestVersionCode);
            }
            catch (Exception e){
                // ignored
            }

            // The secure setting is used first; when it is null or equals the one constant tested
            // below, the id comes from deviceIdProvider instead.
            String ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            UUID deviceUuid = null;
            if (ANDROID_ID == null || "9774d56d682e549c".equals(ANDROID_ID))
            { //get device id
                ANDROID_ID = deviceIdProvider.getDeviceId();
                if (!TextUtils.isEmpty(ANDROID_ID))
                {
                    // nameUUIDFromBytes is deterministic, so the same source id always gives the
                    // same UUID string; only that derived string is kept, not the raw id.
                    deviceUuid = UUID.nameUUIDFromBytes(ANDROID_ID.getBytes(Charsets.DEFAULT));
                }
            }
            else
            { //use ANDROID_ID
                deviceUuid = UUID.nameUUIDFromBytes(ANDROID_ID.getBytes(Charsets.DEFAULT));
            }

            // If the provider returned null or empty, deviceUuid and deviceUniqueId stay null,
            // which makes getVehicleId fall back to the install id.
            if (deviceUuid != null)
            {
                deviceUniqueId = deviceUuid.toString();
            }

            // These run after the field initializers and before any setter, so they set the
            // starting values that the setters may change; calendarNotificationsEnabled,
            // userLocationMonitoringEnabled and calendarDefaultNotificationTime keep their
            // initializer values.
            calendarSyncEnabled = false;
            tripRecordingEnabled = false;
            locationLearningEnabled = false;
            analyticsEnabled = true;
            realTimePhsCollectionEnabled = false;
        }


        /**
         * Enables or disables the default calendar notification feature. This option is enabled by default.
         * */
        public final Builder calendarNotificationsEnabled(boolean calendarNotificationsEnabled) {
            this.calendarNotificationsEnabled = calendarNotificationsEnabled;
            return this;
        }

        /**
         * Enables or disables the trip recording capability.
         * */
        public final Builder tripRecordingEnabled(boolean tripRecordingEnabled) {
            this.tripRecordingEnabled = tripRecordingEnabled;
            return this;
        }

        /**
         * Enables the location learning feature.
         * */
        public final Builder locationLearningEnabled(boolean locationLearningEnabled) {
            this.locationLearningEnabled = locationLearningEnabled;
            return this;
        }

        /*
         * Enables/Disables analytics collection.
         * */
        public final Builder analyticsEnabled(boolean analyticsEnabled) {
            this.analyticsEnabled = analyticsEnabled;
            return this;
        }

        /**
         * The key is checked before the ID, so when both are missing the error reported is 15001.
         * ConfigManager is started and registered with ShutdownRegistry only after both checks
         * pass, so a failed build leaves it unstarted.
         */
        public final Configuration build(){

            if (TextUtils.isEmpty(appKey)) {
                throw new ConfigurationException(ConfigurationException.APPLICATION_KEY_IS_REQUIRED);
            }

            if (TextUtils.isEmpty(appId))
            {
                throw new ConfigurationException(ConfigurationException.APPLICATION_ID_IS_REQUIRED);
            }

            if (initOnBuild) {
                configProvider.start();
                ShutdownRegistry.register(configProvider);
            }

            return new Configuration(this);
        }
    }



    /**
     * Registers its message texts in the inherited messages map, keyed by the error codes below,
     * when the class is first initialized, so they are in place before any instance is thrown.
     */
    public static final class ConfigurationException extends JalterenException {
        static {
            messages.put(15001, "Application key is not set.");
            messages.put(15002, "Application ID is not set.");
            messages.put(15003, "Default calendar notification time must be between 0 and 60.");
        }

        // --------------------------------------------------------------------------------------
        // Constructors

        /**
         * Construct ConfigurationException with specific error code.
         *
         * @param errorCode Error code
         */
        ConfigurationException(int errorCode) {
            super(errorCode);
        }

        ConfigurationException(String detailMessage, int errorCode) {
            super(detailMessage, errorCode);
        }

        //Error codes
        static final int APPLICATION_KEY_IS_REQUIRED = 15001;
        static final int APPLICATION_ID_IS_REQUIRED = 15002;
        static final int INVALID_CALENDAR_DEFAULT_NOTIFICATION_TIME = 15003;

    }
}
