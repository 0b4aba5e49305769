/*
 * Wires background features together according to Configuration. start schedules calendar sync,
 * starts terminal detection and, for trip recording, schedules an hourly periodic task for
 * TripSyncTask and starts the trip recorder with this object as its listener. Activity codes and
 * location fixes are relayed into the TripEventSink. In return, trip callbacks switch
 * LocationSettings priority between high accuracy and no power. shutdown stops the calendar,
 * terminal and trip parts whether or not start enabled them.
 */
package com.jalteren.sdk.scheduling;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.location.LocationRequest;
import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.LocationTracker;
import com.jalteren.sdk.Shutdownable;
import com.jalteren.sdk.activityrecognition.ActivityRecognitionController;
import com.jalteren.sdk.autotelligent.terminals.TerminalDetector;
import com.jalteren.sdk.autotelligent.trip.TripEventSink;
import com.jalteren.sdk.autotelligent.trip.TripSyncTask;
import com.jalteren.sdk.calendar.CalendarServiceProvider;
import com.jalteren.sdk.calendar.CalendarSyncScheduler;
import com.jalteren.sdk.geolocation.LocationSettings;
import com.jalteren.sdk.geolocation.LocationUpdateListener;
import com.jalteren.sdk.transport.SyncTaskService;
import com.jalteren.sdk.utils.GcmNetworkManagerWrapper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncScheduler implements ActivityRecognitionController.ActivityChangeListener, TripEventSink.TripRecorderListener, Shutdownable, LocationUpdateListener
{
    protected static final Logger log = LoggerFactory.getLogger(SyncScheduler.class);
    protected final Configuration configuration;
    protected final LocationSettings locationSettings;
    protected final TripEventSink tripRecorder;
    protected final TerminalDetector terminalManager;
    protected final GcmNetworkManagerWrapper networkScheduler;
    protected final CalendarSyncScheduler calendarSync;
    protected final CalendarServiceProvider calendarProvider;
    protected final Class<? extends GcmTaskService> syncServiceClass;
    protected ICancellable pendingRequest;
    /**
     * Non-null only after the trip sync task was scheduled. shutdown uses it to decide whether to
     * cancel the task.
     */
    protected PeriodicTask syncTask;
    /**
     * One hour expressed in seconds, which is 3600.
     */
    private static final long syncIntervalSeconds = TimeUnit.HOURS.toSeconds(1);

    /**
     * The shared LocationTracker instance serves as the LocationSettings whose priority this class
     * changes.
     */
    public SyncScheduler(final Context context)
    {
        this(JalterenCore.getConfiguration(),
                LocationTracker.getInstance(),
                new TripEventSink(context),
                new TerminalDetector(context),
                new GcmNetworkManagerWrapper(context),
                new CalendarSyncScheduler(context),
                new CalendarServiceProvider(),
                SyncTaskService.class);
    }

    private SyncScheduler(final Configuration configuration,
                          final LocationSettings locationSettings,
                          final TripEventSink tripRecorder,
                          final TerminalDetector terminalManager,
                          final GcmNetworkManagerWrapper networkScheduler,
                          final CalendarSyncScheduler calendarSync,
                          final CalendarServiceProvider calendarProvider,
                          final Class<? extends GcmTaskService> syncServiceClass)
    {
        this.configuration = configuration;
        this.locationSettings = locationSettings;
        this.tripRecorder = tripRecorder;
        this.terminalManager = terminalManager;
        this.networkScheduler = networkScheduler;
        this.calendarSync = calendarSync;
        this.calendarProvider = calendarProvider;
        this.syncServiceClass = syncServiceClass;
    }

    public void start()
    {
        if (this.configuration.isCalendarSyncEnabled())
        {
            this.calendarSync.schedulePeriodicSync();
        }

        if (this.configuration.isLocationLearningEnabled())
        {
            this.terminalManager.start();
        }

        if (this.configuration.isTripRecordingEnabled())
        {
            // The tag is the TripSyncTask class name, and shutdown cancels by that same tag and
            // service class, so the two must stay in step.
            final PeriodicTask.Builder taskBuilder = new PeriodicTask.Builder()
                                    .setTag(TripSyncTask.class.getName())
                                    .setService(this.syncServiceClass)
                                    .setExtras(SyncTaskService.getExtrasBundle(TripSyncTask.class));
            // sync period in seconds
            taskBuilder.a = syncIntervalSeconds;
            this.syncTask = taskBuilder
                                    .a(true)
                                    .a()
                                    .d()
                                    .c()
                                    .e();
            this.networkScheduler.schedule(this.syncTask);

            this.tripRecorder.start();
            // The listener is added after the recorder has started.
            this.tripRecorder.addListener(this);

            // When a trip is already active at start, high accuracy is restored. resume is called
            // only when the priority was unset or different, so a matching priority skips both
            // steps.
            if (this.tripRecorder.isTripActive())
            {
                final Integer priority = this.locationSettings.getPriority();

                if (priority == null || priority != LocationRequest.PRIORITY_HIGH_ACCURACY)
                {
                    this.locationSettings.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    this.tripRecorder.resume();
                }
            }
        }
    }

    @Override
    public void shutdown()
    {
        // Any tracked request is cancelled before the components are shut down.
        if (this.pendingRequest != null)
        {
            this.pendingRequest.cancel();
            this.pendingRequest = null;
        }

        this.calendarSync.shutdown();
        this.terminalManager.shutdown();

        if (this.syncTask != null)
        {
            this.networkScheduler.cancelTask(TripSyncTask.class.getName(), this.syncServiceClass);
            this.syncTask = null;
        }

        this.tripRecorder.shutdown();
        // The listener is removed only after the recorder has shut down.
        this.tripRecorder.removeListener(this);
    }

    @Override
    public void onActivityChanged(int activityType)
    {
        Integer activity = activityType;
        // Activity codes are forwarded unchanged, even when trip recording is disabled.
        this.tripRecorder.onActivityChanged(activityType);
    }

    @Override
    public void onLocationChanged(final Location location)
    {
        location.toString();

        // Unlike activity codes, location fixes reach the recorder only when trip recording is
        // enabled.
        if (this.configuration.isTripRecordingEnabled())
        {
            this.tripRecorder.onLocationChanged(location);
        }
    }

    @Override
    public void onTripStart(List<Location> locations)
    {
        // Any batch raises the priority to high accuracy. Unlike start, this does not refresh
        // location updates.
        this.locationSettings.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onTripAbort()
    {
        // Aborting a trip drops location work to PRIORITY_NO_POWER, the same as ending one.
        this.locationSettings.setPriority(LocationRequest.PRIORITY_NO_POWER);
    }

    @Override
    public void onTripEnd(Location location)
    {
        // The final location is not used. Only the priority changes.
        this.locationSettings.setPriority(LocationRequest.PRIORITY_NO_POWER);
    }
}
