package com.jalteren.sdk.autotelligent.trip;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides base functionality common to all location services
 */
abstract class LocationServiceBase {
    /**
     * Logger for this class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(LocationServiceBase.class);

    /**
     * Application context
     */
    protected final Context context;

    /**
     * Trip Event sink
     */
    protected final TripEventSink eventSink;

    /**
     * Internal Content Resolver holder
     */
    protected final ContentResolverHolder holder;

    /**
     * Base constructor
     * @param context Application context
     * @param eventSink TripEventSink dispatch receiver of trip related events
     * @param holder The internal Content resolver holder
     */
    LocationServiceBase(final Context context, final TripEventSink eventSink, final ContentResolverHolder holder){
        this.context = context;
        this.eventSink = eventSink;
        this.holder = holder;
    }

    /**
     * Checks if the location provider is enabled while taking into account the platform support
     * @return True if the location provider is enabled, otherwise false
     */
    protected final boolean isLocationEnabled() {
        // Before KitKat only the GPS provider counts; network-only location is treated as
        // disabled.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) ?
                Settings.Secure.isLocationProviderEnabled(holder.resolver, LocationManager.GPS_PROVIDER) :
                isLocationModeEnabled();
    }

    //Checks the location mode setting; assumes enabled when it cannot be read
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean isLocationModeEnabled() {
        // Defaults to enabled, so an unreadable setting or a SecurityException never blocks a
        // trip.
        boolean enabled = true;

        try {
            int mode = Settings.Secure.getInt(holder.resolver, Settings.Secure.LOCATION_MODE);
            // Only modes that include GPS count as enabled; battery-saving and off both return
            // false.
            enabled = ((mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) || (mode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY));
        } catch (final SecurityException|Settings.SettingNotFoundException ex) {
            //swallow
        }
        return enabled;
    }

    /**
     * Helper class which holds onto a content resolver for monitoring location provider state changes
     */
    static final class ContentResolverHolder {
        final ContentResolver resolver;

        ContentResolverHolder(final Context context) {
            this.resolver = context.getContentResolver();
        }
    }
}
