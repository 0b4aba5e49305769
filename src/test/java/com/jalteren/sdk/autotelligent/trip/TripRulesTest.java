/*
 * Checks the trip recorder's rules for starting, keeping and ending a trip by calling a
 * TripEventSink directly instead of through the device's sensors. Each test feeds activity
 * changes, locations, battery broadcasts or location mode changes, calls settle so that the sink's
 * executor and the main looper finish the resulting work, and then reads isTripActive or the alarm
 * manager. The fields time and latitude carry state from one location call to the next, so
 * successive fixes are 10 s apart and move by the distance travelled. The sink is started after
 * the SDK is initialized and shut down before the SDK is reset.
 */
package com.jalteren.sdk.autotelligent.trip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.server.SdkServer;
import com.jalteren.sdk.transport.DefaultEndpointConfig;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When the trip recorder starts and ends a trip. */
@RunWith(RobolectricTestRunner.class)
public class TripRulesTest
{
    /** What the activity recognition reports for driving and for walking. */
    private static final int DRIVING = 1;
    private static final int WALKING = 16;

    private SdkServer server;
    private Application app;
    private TripEventSink sink;
    /**
     * Timestamp of the last fix; each location call adds 10 s.
     */
    private long time;
    /**
     * Latitude of the last fix; it only grows, by the distance covered at the given speed.
     */
    private double latitude = 52.0;

    @Before
    public void setUp() throws Exception
    {
        server = SdkServer.start(0);
        DefaultEndpointConfig.setOverride(server.endpoints());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The recorder's geofence tracker works through the SDK's location tracker.
        JalterenCore.initialize(app, new Configuration.Builder(app).build());
        time = System.currentTimeMillis();
        // The sink is created only after initialize, because its geofence tracker needs the SDK's
        // location tracker.
        sink = new TripEventSink(app);
        sink.start();
    }

    @After
    public void tearDown()
    {
        // The sink is shut down before the SDK it depends on is reset.
        sink.shutdown();
        JalterenCore.reset();
        DefaultEndpointConfig.setOverride(null);
        server.stop();
    }

    /** Waits until the recorder has handled all it was given, and the device has run what that posted. */
    private void settle() throws Exception
    {
        // Each round blocks until an empty task on the sink's executor has run, then drains the
        // main looper; three rounds cover work handed back and forth between the two up to three
        // times.
        for (int i = 0; i < 3; i++)
        {
            sink.executor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void battery(int percent, int plugged) throws Exception
    {
        // Sticky, so receivers registered later still see the level; with a scale of 100 the level
        // is the percentage, and plugged 0 means not charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        settle();
    }

    private void location(float speed) throws Exception
    {
        time += 10000;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Moves north by the distance covered in 10 s: at 15 m/s that is 150 m, or 150 / 111000 ≈
        // 0.00135 degrees; at speed 0 the position does not change.
        latitude += speed * 10 / 111000.0;
        location.setLatitude(latitude);
        location.setLongitude(4.3);
        location.setSpeed(speed);
        location.setAccuracy(10);
        location.setTime(time);
        // Passed to the sink directly, with no location manager in between.
        sink.onLocationChanged(location);
        settle();
    }

    @Test
    public void drivingStartsATripAndWalkingDoesNot() throws Exception
    {
        sink.onActivityChanged(WALKING);
        settle();
        assertFalse(sink.isTripActive());

        sink.onActivityChanged(DRIVING);
        settle();
        assertTrue(sink.isTripActive());
    }

    @Test
    public void fiveFastLocationsStartATrip() throws Exception
    {
        // Four fixes at 15 m/s are not yet enough to start a trip; the fifth below is.
        for (int i = 0; i < 4; i++)
        {
            location(15f);
        }
        assertFalse(sink.isTripActive());
        location(15f);
        assertTrue(sink.isTripActive());
    }

    @Test
    public void aLowBatteryStartsATripOnlyWhileCharging() throws Exception
    {
        // At 8% and unplugged a driving report is ignored; at the same level on AC power it starts
        // a trip.
        battery(8, 0);
        sink.onActivityChanged(DRIVING);
        settle();
        assertFalse(sink.isTripActive());

        battery(8, BatteryManager.BATTERY_PLUGGED_AC);
        sink.onActivityChanged(DRIVING);
        settle();
        assertTrue(sink.isTripActive());
    }

    @Test
    public void noTripStartsWithLocationOff() throws Exception
    {
        // Location mode is off before the driving report, so no trip may start.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        sink.onActivityChanged(DRIVING);
        settle();
        assertFalse(sink.isTripActive());
    }

    @Test
    public void aTripEndsTenMinutesAfterTheCarStopsUnlessItMovesOn() throws Exception
    {
        sink.onActivityChanged(DRIVING);
        settle();
        for (int i = 0; i < 5; i++)
        {
            // Five stationary fixes; nine minutes of looper time after them must not yet end the
            // trip.
            location(0f);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        settle();
        assertTrue(sink.isTripActive());

        // Moving on puts the end off by another ten minutes.
        for (int i = 0; i < 5; i++)
        {
            location(15f);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        settle();
        assertTrue(sink.isTripActive());

        for (int i = 0; i < 5; i++)
        {
            location(0f);
        }
        // After stopping again, a full ten minutes of looper time ends the trip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        settle();
        assertFalse(sink.isTripActive());
    }

    @Test
    public void aLowBatteryOrLocationOffAbortsTheTrip() throws Exception
    {
        sink.onActivityChanged(DRIVING);
        settle();
        // Dropping to 4% unplugged ends the active trip; at 80% a new driving report starts one
        // again.
        battery(4, 0);
        assertFalse(sink.isTripActive());

        battery(80, 0);
        sink.onActivityChanged(DRIVING);
        settle();
        assertTrue(sink.isTripActive());
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        // Changing the setting alone is not enough here; the mode-change broadcast makes the
        // recorder check it and end the trip.
        app.sendBroadcast(new Intent(LocationManager.MODE_CHANGED_ACTION));
        settle();
        assertFalse(sink.isTripActive());
    }

    @Test
    public void theKeepAliveAlarmRunsOnlyWhileATripIsActive() throws Exception
    {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        sink.onActivityChanged(DRIVING);
        settle();
        // An active trip has a keep-alive alarm scheduled, and ending the trip through low battery
        // cancels it.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        battery(4, 0);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        // An alarm left from a trip that is no longer active stops at its next tick.
        alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                KeepAliveScheduler.keepAliveInterval, KeepAliveScheduler.createKeepAliveIntent(app));
        // The alarm's tick broadcast arrives while no trip is active, and the alarm must be
        // cancelled.
        app.sendBroadcast(new Intent("com.jalteren.sdk.trip.KEEP_ALIVE"));
        settle();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
