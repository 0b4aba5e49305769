package com.jalteren.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** What the device does for a test: runs the services the app starts, lets time pass, finds locations. */
public final class Device
{
    private Device()
    {
    }

    /** Runs the services the app started, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices(Application app) throws Exception
    {
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService())
        {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    /** Runs in steps of the given time until the condition holds (at most 500 steps). */
    public static void runUntil(Application app, Duration step, Callable<Boolean> condition) throws Exception
    {
        for (int i = 0; i < 500; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            runStartedServices(app);
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
            {
                return;
            }
            Thread.sleep(20);
        }
        fail("the device did not get there");
    }

    /** The device's location provider finds the given location now. */
    public static void setLocation(Application app, String provider, double latitude, double longitude, float speed, long time)
    {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setAccuracy(10);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }
}
