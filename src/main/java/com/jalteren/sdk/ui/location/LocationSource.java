/*
 * Shares one fused-location subscription among any number of listeners. Each listener is
 * registered with a priority and an interval in a weak map. Every add, remove or update calls
 * refreshLocationUpdates. That method starts the client when listeners appear and stops it when
 * none remain. Otherwise it merges their needs into the single reused LocationRequest, using the
 * strongest priority and the shortest interval, never above 5 s. onLocationChanged passes each fix
 * to every listener and saves it as JSON in UserPreferences, which getLastLocation falls back to.
 * checkLocationSettings separately asks the user to change settings when a priority cannot be met.
 */
package com.jalteren.sdk.ui.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.ui.maps.R;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationSource implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Initial priority of the shared request, and the result of computeHighestPriority when no
     * listener asks for more.
     */
    private final static LocationPriority defaultPriority = LocationPriority.NO_POWER;
    /**
     * Upper bound for the merged interval: updateLocationRequest starts from this 5 s and only
     * lowers it, so a listener asking for 10 s still gets 5 s updates.
     */
    private final static long interval = TimeUnit.SECONDS.toMillis(5);
    private final static long fastestInterval = TimeUnit.SECONDS.toMillis(1);
    protected final static Logger logger = LoggerFactory.getLogger(LocationSource.class);
    /**
     * The constructor keeps only the application context, so this static reference does not hold
     * on to the caller's Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static LocationSource instance;
    /**
     * Keys are held weakly, so a listener with no other references drops out once collected, and
     * callers must keep their own reference. The synchronized wrapper guards single calls such as
     * put and remove.
     */
    private final Map<ILocationListener, LocationParameters> listeners;
    private final GoogleApiClient client;
    private final LocationRequest locationRequest;
    private final LocationApiWrapper locationApi;
    private final Context appContext;

    private LocationSource(Context context) {
        appContext = context.getApplicationContext();
        // getLastLocation and onLocationChanged read and write the saved location through
        // UserPreferences.
        UserPreferences.load(appContext);
        locationApi = new LocationApiWrapper();
        listeners = Collections.synchronizedMap(new WeakHashMap<ILocationListener, LocationParameters>());
        // Passing this twice routes onConnected, onConnectionSuspended and onConnectionFailed back
        // to this object.
        client = locationApi.getClient(appContext, this, this);
        // One request object is reused for the life of the singleton. The int and long overloads
        // of a are picked by argument type, so the priority and the 5 s interval land in different
        // settings.
        locationRequest = LocationRequest.create();
        locationRequest.a(defaultPriority.getPriority());
        locationRequest.a(interval);
        locationRequest.b(fastestInterval);
    }

    /**
     * Builds a throwaway request with only the given priority, so the shared locationRequest is
     * not touched, and checks it against the device settings. When the result needs user action
     * and a PendingIntent is present, the dialog is started from the given activity. Otherwise
     * nothing is shown. The returned PendingResult already has this callback attached.
     */
    public PendingResult<LocationSettingsResult> checkLocationSettings(final Activity activity, LocationPriority priority) {
        int priorityInt = priority.getPriority();
        LocationRequest locationRequestTmp = LocationRequest.create();
        locationRequestTmp.a(priorityInt);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.a.add(locationRequestTmp);

        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest(builder.a, builder.b, builder.c, (byte) 0);
        final PendingResult<LocationSettingsResult> result = LocationServices.d.checkLocationSettings(client, locationSettingsRequest);
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.b;
                switch (status.i) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            PendingIntent pd = status.k;
                            // Show the resolution dialog; its result is delivered to onActivityResult().
                            if (pd != null) {
                                // Request code 1 is the value the activity's onActivityResult
                                // receives for this dialog.
                                activity.startIntentSenderForResult(status.k.getIntentSender(), 1, null, 0, 0, 0);
                            }
                        } catch (IntentSender.SendIntentException e) {
                            // the resolution dialog could not be shown
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // location settings cannot be changed to satisfy the request
                        break;
                }
            }
        });
        return result;
    }

    /**
     * Get location source instance.
     *
     * @return location source instance
     */
    public static LocationSource getInstance(Context context) {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test stops two threads that both saw null from building two instances. After that,
        // the context argument is ignored.
        if (instance == null) {
            synchronized (LocationSource.class) {
                if (instance == null) {
                    instance = new LocationSource(context);
                }
            }
        }
        return instance;
    }

    /**
     * Adds location listener. If listener is already registered, this method will update listening parameters.
     *
     * @param listener           listener, that should subscribe to location updates
     * @param priority           priority of the location listener
     * @param intervalBetweenUpdates frequency of location updates (in milliseconds)
     */
    public synchronized void addLocationListener(ILocationListener listener, LocationPriority priority, long intervalBetweenUpdates) {
        if (listener != null) {
            // An existing key is replaced, so registering a listener again only updates its
            // parameters. A null listener is ignored, but the request is still refreshed.
            listeners.put(listener, new LocationParameters(priority, intervalBetweenUpdates));
        }
        refreshLocationUpdates();
    }

    /**
     * Revoke {@link ILocationListener} subscription to location updates.
     *
     * @param listener listener to remove
     */
    public synchronized void removeLocationListener(ILocationListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
        // Removing the last listener leads refreshLocationUpdates to stop updates.
        refreshLocationUpdates();
    }

    /**
     * Get last known device location. This may return NULL if location is not available and
     * {@code isRequestShouldBeUrlOnly} is {@code false}.
     *
     * @return last known device location, or the saved last location (falling back to the default
     * start location) if no current location is available
     * @param isRequestShouldBeUrlOnly if true, fall back to the saved or default location
     */
    public static Location getLastLocation(boolean isRequestShouldBeUrlOnly) {
        Location result = null;
        // A current fix is requested only when the instance exists and client.e() is true.
        // Otherwise result stays null.
        if (instance != null && instance.client.e()) {
            result = instance.locationApi.getLastLocation(instance.client);
        }

        // With the flag false, a missing fix returns null. This is the path startLocationUpdates
        // takes, and onLocationChanged skips a null value.
        if (result == null && isRequestShouldBeUrlOnly) {
            // The default start location from resources, stamped with the current time, becomes
            // the default value of the "last_location" preference. It is therefore returned only
            // when no location has ever been saved.
            Location lastLocation = new Location("last_location");
            GeoPoint geoPoint = GeoPoint.parse(instance.appContext.getResources()
                    .getString(R.string.jalteren_place_default_start_location_csv));
            lastLocation.setLatitude(geoPoint.getLatitude());
            lastLocation.setLongitude(geoPoint.getLongitude());
            lastLocation.setTime(new Date().getTime());

            Gson gson = new Gson();
            String value = UserPreferences.getStringSetting(
                    "last_location", gson.toJson(new LastLocation(lastLocation)));
            LastLocation savedLocation = gson.fromJson(value, LastLocation.class);
            // The stored JSON is rebuilt field by field into a new Location with the saved
            // provider name. A saved entry keeps the time it was recorded, not the current time.
            result = new Location(savedLocation.provider);
            result.setSpeed(savedLocation.speed);
            result.setTime(savedLocation.time);
            result.setBearing(savedLocation.bearing);
            result.setAccuracy(savedLocation.accuracy);
            result.setAltitude(savedLocation.altitude);
            result.setLatitude(savedLocation.latitude);
            result.setLongitude(savedLocation.longitude);
        }
        return result;
    }

    /**
     * Passing true also sends the last known location, which may be null, through
     * onLocationChanged.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // Connected to Google Play services
        // start location updates and send last known location to each listener.
        startLocationUpdates(true);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Disconnected from Google Play services
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Could not connect to Google Play services
        Integer errorCode = result.c;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null location skips notification and saving, but the request is still refreshed below.
        if (location != null) {
            LocationPriority priority = LocationPriority.resolvePriority(locationRequest.b);

            // Notify each listener with latest location
            for (Map.Entry<ILocationListener, LocationParameters> kvp : listeners.entrySet()) {
                kvp.getKey().onLocationChanged(location);
            }

            if (location != null) {
                // Each fix overwrites the JSON under "last_location", which getLastLocation falls
                // back to.
                UserPreferences.setStringSetting("last_location", new Gson().toJson(new LastLocation(location)));
            }
        }

        // re-evaluate location update parameters for the current listeners
        refreshLocationUpdates();
    }

    /**
     * Start/stop location updates, if needed
     */
    private synchronized void refreshLocationUpdates() {
        if (listeners.size() == 0) {
            // if client is active, stop location updates and disconnect
            if (isClientActive()) {
                stopLocationUpdates();
                client.c();
            }
        } else {
            if (!isClientActive()) {
                // Only the priority is applied before client.b(). The interval is left to
                // updateLocationRequest on a later refresh while isClientActive() is true.
                int priority = computeHighestPriority();
                //apply changes and connect client. request will be updated on connect
                locationRequest.a(priority);
                client.b();
            } else {
                // compute new parameters and apply changes if needed. Location request will be updated
                updateLocationRequest();
            }
        }
    }

    /**
     * Apply new location parameters on Fused location provider, if needed
     */
    private synchronized void updateLocationRequest() {
        // The merged priority and interval are compared with the values held before. Updates
        // restart only when one of them differs, so repeated refreshes with unchanged listeners do
        // nothing.
        int priorityBefore = locationRequest.b;
        int priorityAfter = computeHighestPriority();

        long intervalBefore = locationRequest.c;
        // Example: listeners asking for 10 000 ms and 2 000 ms give min(5 000, 10 000, 2 000) = 2
        // 000 ms. A single 10 000 ms listener gives 5 000 ms.
        long intervalAfter = interval;

        for (Map.Entry<ILocationListener, LocationParameters> kvp : listeners.entrySet()) {
            if (kvp != null && kvp.getValue() != null) {
                long listenerInterval = kvp.getValue().interval;
                if (listenerInterval < intervalAfter)
                    intervalAfter = listenerInterval;
            }
        }

        LocationPriority.resolvePriority(priorityAfter);
        LocationPriority.resolvePriority(priorityBefore);
        Long.valueOf(intervalAfter);
        Long.valueOf(intervalBefore);

        if ((priorityAfter != priorityBefore) || (intervalAfter != intervalBefore)) {
            // Updates are removed before the request changes and then requested again with false,
            // so listeners are not resent the last location on each change.
            stopLocationUpdates();

            locationRequest.a(priorityAfter);
            locationRequest.a(intervalAfter);

            startLocationUpdates(false);
        }
    }

    /**
     * Compute highest priority requested by the registered listeners.
     */
    private int computeHighestPriority() {
        // Should be lowest by default.
        LocationPriority result = defaultPriority;

        // Ranks HIGH_ACCURACY over BALANCED_POWER_ACCURACY over LOW_POWER over NO_POWER, and
        // HIGH_ACCURACY ends the scan at once. Example: LOW then BALANCED goes
        // NO_POWER→LOW→BALANCED. BALANCED then LOW stays BALANCED, because LOW only replaces
        // NO_POWER. A null priority matches no branch and is ignored.
        for (Map.Entry<ILocationListener, LocationParameters> kvp : listeners.entrySet()) {
            if (kvp != null && kvp.getValue() != null) {
                LocationPriority listenerPriority = kvp.getValue().priority;
                if (listenerPriority == LocationPriority.HIGH_ACCURACY) {
                    result = listenerPriority;
                    break;
                } else if (listenerPriority == LocationPriority.BALANCED_POWER_ACCURACY) {
                    if (result != LocationPriority.BALANCED_POWER_ACCURACY)
                        result = listenerPriority;
                } else if (listenerPriority == LocationPriority.LOW_POWER) {
                    if (result == LocationPriority.NO_POWER)
                        result = listenerPriority;
                }
            }
        }

        // convert enum to the LocationRequest priority value
        return result.getPriority();
    }

    /**
     * Returns {@code true}, if location client is active: connected or connecting.
     */
    private boolean isClientActive() {
        return client.e() || client.f();
    }

    /**
     * As location updates will be received in {@link #onLocationChanged(Location)}, if needed,
     * listeners, that were registered before location updates started, should be notified.
     */
    private synchronized void startLocationUpdates(boolean shouldNotifyListenersWithLastLocation) {
        String priority = "Starting location updates. priority: " + LocationPriority.resolvePriority(locationRequest.b);
        // While client.e() is false this does nothing. onConnected calls it again.
        if (client.e()) {
            locationApi.requestLocationUpdates(client, locationRequest, this);
            if (shouldNotifyListenersWithLastLocation) {
                // send last known location to all listeners
                onLocationChanged(getLastLocation(false));
            }
        }
    }

    private synchronized void stopLocationUpdates() {
        if (client.e()) {
            locationApi.removeLocationUpdates(client, this);
        }
    }

    /**
     * Groups the Play services calls behind one instance. Each method passes its arguments
     * straight through.
     */
    static class LocationApiWrapper {
        public GoogleApiClient getClient(Context appContext, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                         GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
            return new GoogleApiClient.Builder(appContext)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(connectionFailedListener)
                    .addApi(LocationServices.API)
                    .build();
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            LocationServices.FusedLocationApi.removeLocationUpdates(client, listener);
        }

        public Location getLastLocation(GoogleApiClient client) {
            return LocationServices.FusedLocationApi.a(client);
        }

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest locationRequest, LocationListener listener) {
            LocationServices.FusedLocationApi.requestLocationUpdates(client, locationRequest, listener);
        }
    }

    public enum LocationPriority {
        NO_POWER(LocationRequest.PRIORITY_NO_POWER),
        LOW_POWER(LocationRequest.PRIORITY_LOW_POWER),
        BALANCED_POWER_ACCURACY(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY),
        HIGH_ACCURACY(LocationRequest.PRIORITY_HIGH_ACCURACY);

        final int priority;

        LocationPriority(int priority) {
            this.priority = priority;
        }

        final int getPriority() {
            return priority;
        }

        /**
         * Reverse of getPriority. Any value other than the four LocationRequest constants gives
         * null.
         */
        static LocationPriority resolvePriority(int value) {
            LocationPriority result = null;
            switch (value) {
                case LocationRequest.PRIORITY_HIGH_ACCURACY:
                    result = HIGH_ACCURACY;
                    break;
                case LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY:
                    result = BALANCED_POWER_ACCURACY;
                    break;
                case LocationRequest.PRIORITY_LOW_POWER:
                    result = LOW_POWER;
                    break;
                case LocationRequest.PRIORITY_NO_POWER:
                    result = NO_POWER;
                    break;
            }

            return result;
        }
    }

    /**
     * Plain snapshot of a Location for Gson. Field names become the JSON keys, so renaming one
     * leaves previously saved values unread, at 0 or null.
     */
    private static class LastLocation {
        final float accuracy;
        final double altitude;
        final float bearing;
        final double latitude;
        final double longitude;
        final String provider;
        final float speed;
        final long time;

        protected LastLocation(Location location) {
            accuracy = location.getAccuracy();
            altitude = location.getAltitude();
            bearing = location.getBearing();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            provider = location.getProvider();
            speed = location.getSpeed();
            time = location.getTime();
        }
    }

    /**
     * Location retriever listener.
     */
    public interface ILocationListener {
        void onLocationChanged(Location location);
    }

    /**
     * Wrapper for watch parameters of a registered {@link ILocationListener}.
     */
    private static final class LocationParameters {
        /**
         * Stored as given, even null. computeHighestPriority skips a null priority.
         */
        protected final LocationPriority priority;
        /**
         * In milliseconds. It can only lower the shared interval below 5 s, never raise it.
         */
        protected final long interval;

        protected LocationParameters(LocationPriority priority, long interval) {
            this.priority = priority;
            this.interval = interval;
        }
    }
}
