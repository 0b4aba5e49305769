/*
 * Learns where the device settles and puts a geofence around that spot through the location
 * tracker. start() arms tracking when geofencing is available. Each location passed to track() is
 * first checked against stored history of generation 1 or higher, and a nearby match is fenced at
 * once. Otherwise locations are buffered until more than five minutes have passed since the first
 * one, then triangulated into a centre whose radius comes from the spread of the buffer. Each
 * registration is recorded in GeofenceHistory and ends tracking through stop(true); enter and exit
 * broadcasts for the fence go to the callback and dispatcher, and an exit also stops tracking.
 */
package com.jalteren.sdk.autotelligent.trip;

import android.content.Context;
import android.location.Location;

import com.jalteren.sdk.LocationTracker;
import com.jalteren.sdk.geolocation.GeofenceBroadcaster;
import com.jalteren.sdk.geolocation.GeofenceIntentService;
import com.jalteren.sdk.geolocation.LocationBroadcastReceiver;
import com.jalteren.sdk.math.MathUtils;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.WakelockPool;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//Tracks based on dynamic geofence
class DynamicGeofenceTracker {
    /**
     * Logger for this class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(DynamicGeofenceTracker.class);

    final TripMessageDispatcher dispatcher;
    final GeofenceBroadcaster broadcaster;
    final LocationTracker locationTracker;
    final GeofenceHistory geofenceHistory;

    /**
     * active gates track(). entered marks that the history lookup has been done for the current
     * session, so it runs once per start().
     */
    private boolean active;
    private boolean entered;

    private final boolean available;
    /**
     * Time in ms of the first tracked location, or -1 until one arrives; reset() restores -1.
     */
    private long enterTime = -1;
    private int wakelockId;
    /**
     * Copies of tracked locations, used by the triangulator and computeRadius and emptied by
     * reset(); the ArrayList grows past its initial capacity of 100.
     */
    private ArrayList<Location> recentLocations;

    //Receiver for location enter broadcast
    private LocationBroadcastReceiver enterReceiver = new LocationBroadcastReceiver() {
        @Override
        public final void onLocation(final Location location) {
            // The callback field is assigned from outside and may be null, so it is checked on
            // each broadcast.
            if(callback != null) {
                callback.enteredGeofence(location);
            }

            dispatcher.dispatchGeofenceEnter("com.jalteren.sdk.trip.dynamic_geofence", location);
        }
    };

    //Receiver for location exit broadcast
    private LocationBroadcastReceiver exitReceiver = new LocationBroadcastReceiver() {
        @Override
        public final void onLocation(final Location location) {
            // Tracking ends on exit without a priority change, unlike the stop(true) that follows
            // a registration.
            stop(false);

            if(callback != null) {
                callback.exitedGeofence(location);
            }

            locationTracker.setProviderKey("com.jalteren.sdk.trip.dynamic_geofence");
            dispatcher.dispatchGeofenceExit("com.jalteren.sdk.trip.dynamic_geofence", location);
            dispatcher.dispatchGeofenceDeleted("com.jalteren.sdk.trip.dynamic_geofence");
        }
    };

    //public interface for callbacks
    public interface GeofenceCallback {
        void enteredGeofence(Location location);
        void exitedGeofence(Location location);
    }

    private DynamicGeofenceTracker(final Context context, final TripMessageDispatcher dispatcher, final GeofenceBroadcaster broadcaster, final LocationTracker locationTracker, GeofenceHistory geofenceHistory) {
        this.dispatcher = dispatcher;
        this.broadcaster = broadcaster;
        this.locationTracker = locationTracker;
        this.geofenceHistory = geofenceHistory;

        // When geofencing is unavailable, start() leaves active false and track() ignores every
        // location.
        available = GeofenceIntentService.isAvailable(context);
        recentLocations = new ArrayList<>(100);

        // Receivers are registered once here for the life of the object, not in start().
        broadcaster.registerEnterReceiver("com.jalteren.sdk.trip.dynamic_geofence", enterReceiver);
        broadcaster.registerExitReceiver("com.jalteren.sdk.trip.dynamic_geofence", exitReceiver);

        //Initialize wakelocks
        WakelockPool.initialize(context);
    }

    //Constructor
    DynamicGeofenceTracker(Context context) {
        this(context, TripMessageDispatcher.BROADCAST.withContext(context), new GeofenceBroadcaster(context), LocationTracker.getInstance(), new GeofenceHistory(context));
    }

    //start tracking dynamic geofence
    public final void start(List<Location> recentLocations) {
        active = available;

        if(active) {
            // The id is kept so stop() can release it.
            wakelockId = WakelockPool.obtain("com.jalteren.sdk.trip.dynamic_geofence.wakelock");
            locationTracker.setPriority(Integer.valueOf(100));
            entered = false;

            //process pre-roll location information
            if ((recentLocations != null) && !recentLocations.isEmpty()) {
                // The parameter shadows the field of the same name. The pre-roll is filtered into
                // rl, and only track() adds to the field buffer.
                List<Location> rl = CollectionUtils.filter(recentLocations, new CollectionUtils.IPredicate<Location>() {
                    //filter locations by age, using a 5 minute threshold
                    @Override
                    public final boolean apply(Location obj) {
                        // Keeps only locations from the last 5 minutes: age at most 5 * 60 *
                        // 1000 = 300,000 ms.
                        return ((System.currentTimeMillis() - obj.getTime()) <= (5 * 60 * 1000));
                    }
                });

                //grab latest location
                Location latest = rl.isEmpty() ? null : rl.get(0);

                // The first element of the age-filtered list is the reference point. If nothing is
                // 5 minutes old or newer, the loop below has nothing to replay.
                if (latest != null) {
                    //filter down the preroll to locations that are within 350m range of the latest location
                    final Location l = latest;

                    rl = CollectionUtils.filter(rl, new CollectionUtils.IPredicate<Location>() {
                        @Override
                        public final boolean apply(Location obj) {
                            // Distances are in meters from Location.distanceTo. A point 400 m from
                            // the reference is dropped, and one at 350 m is kept.
                            return l.distanceTo(obj) <= 350;
                        }
                    });
                }

                //process those locations to help triangulate
                for(Location l : rl) {
                    // Replayed points take the normal track() path, so the first one may already
                    // match history and stop tracking; the rest are then ignored because active is
                    // false.
                    track(l);
                }
            }
        }
    }

    /**
     * true is passed after a fence is registered and sets priority 105; the exit receiver passes
     * false and leaves the priority as it is.
     */
    final void stop(boolean updatedVisibilityTracker) {
        active = false;
        reset();
        if(updatedVisibilityTracker) {
            locationTracker.setPriority(Integer.valueOf(105));
        }

        // Released on every stop, including the one triggered by the exit receiver.
        WakelockPool.release(wakelockId);
    }

    //Reset internal state
    public final void reset() {
        enterTime = -1;

        recentLocations.clear();
        entered = false;
    }

    //track incoming location
    public final void track(Location location) {
        if(active) {
            //Tracking an incoming geofence
            if(!entered){
                // On the first location of a session the buffer is usually empty, which gives the
                // default 350 m radius for the history search.
                int radius = computeRadius(location);
                // Asks for records of generation 1 or higher within that radius. History returns
                // them ordered by highest generation, then visit count, then most recent access,
                // so the first match is the strongest.
                List<GeofenceHistory.GeofenceRecord> records = geofenceHistory.query(location, (double)radius, 1);
                if(records.isEmpty()){
                    //No history match
                }else{
                    GeofenceHistory.GeofenceRecord record = records.get(0);
                    //Create the geofence and update the history
                    registerGeofence(record.location, radius);
                    // Bumps the matched record's visit count and access time.
                    geofenceHistory.update(record);
                    stop(true);
                    return;
                }
                // Reached only when history has no match, so the lookup is skipped for the rest of
                // the session.
                entered = true;
            }

            //set enter time
            if (enterTime < 0) {
                // Example: with enterTime 1,000,000, a location at 1,300,001 is 300,001 ms later.
                // That exceeds the 300,000 ms limit, so triangulation runs.
                enterTime = location.getTime();
            }

            //check if 5 minutes has passed yet
            //if it has, triangulate and register a geofence
            if ((location.getTime() - enterTime) > (5 * 60 * 1000)) {
                //--compute location and setup geofence
                Location triangulated = LocationTriangulator.triangulate(recentLocations);

                // If triangulation yields null, the current location is not buffered and the next
                // location tries again.
                if (triangulated != null) {
                    // The radius is measured against the buffered points, so a wider spread gives
                    // a larger fence, within 150 to 350 m.
                    int radius = computeRadius(triangulated);

                    //Register and dispatch
                    registerGeofence(triangulated, radius);

                    // This searches around the triangulated point, using the radius computed for
                    // the triangulated point.
                    List<GeofenceHistory.GeofenceRecord> records = geofenceHistory.query(triangulated, (double)radius, 0);
                    // This is a generation-0 search. A record near the new centre is reinforced
                    // rather than duplicated; otherwise a new record with visit count 1 is
                    // inserted.
                    if(records.isEmpty()){
                        geofenceHistory.insert(new GeofenceHistory.GeofenceRecord(triangulated));
                    }else{
                        geofenceHistory.update(records.get(0));
                    }
                    stop(true);
                }
            } else {
                //store recent locations
                recentLocations.add(new Location(location));
            }
        }
    }

    /**
     * Builds a circular Play services geofence at the given point, hands it to the location
     * tracker and dispatches a set event.
     */
    private void registerGeofence(final Location triangulated, int radius) {
        //--registration data object
        com.google.android.gms.location.Geofence.Builder builder = new com.google.android.gms.location.Geofence.Builder();
        builder.a = "com.jalteren.sdk.trip.dynamic_geofence";
        // The expiration is 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, three days.
        com.google.android.gms.location.Geofence.Builder configured = builder.setCircularRegion(triangulated.getLatitude(), triangulated.getLongitude(), radius).setExpirationDuration(3L * 24 * 60 * 60 * 1000);
        configured.b = 3;
        com.google.android.gms.location.Geofence reg = configured.build();

        //Hand the geofence to the location tracker
        locationTracker.setFusedRequest(reg);

        //Dispatch created event
        dispatcher.dispatchGeofenceSet("com.jalteren.sdk.trip.dynamic_geofence", triangulated);
    }

    /**
     * The radius is the largest distance from the point to any buffered location, clamped to
     * 150..350 m. With no point or an empty buffer it stays 350.
     */
    private int computeRadius(final Location triangulated) {
        int radius = 350;

        if ((triangulated != null) && (recentLocations != null) && !recentLocations.isEmpty()) {
            float aggregatedDistance = 0.0F;
            int count = recentLocations.size();

            for (int i = 0; i < count; i++) {
                aggregatedDistance = Math.max(aggregatedDistance, triangulated.distanceTo(recentLocations.get(i)));
            }

            // Example: a farthest point at 220 m gives 220, at 500 m gives 350 and at 60 m gives
            // 150; the int cast drops fractions.
            radius = (int)MathUtils.clamp(aggregatedDistance, 150.0, 350.0);
        }

        return radius;
    }

    //public callback
    GeofenceCallback callback;
}
