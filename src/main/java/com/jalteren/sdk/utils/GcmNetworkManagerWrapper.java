/*
 * Schedules and cancels GcmTaskService tasks by broadcasting intents built from a lazily created
 * a_2 instance, only when Google Play services reports itself available. Both public calls first
 * run ensureScheduler and skip silently if no instance exists. They catch any exception, so a
 * failed schedule or cancel never reaches the caller.
 */
package com.jalteren.sdk.utils;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.Task;
import com.google.android.gms.gcm.a_2;
import com.google.android.gms.gcm.GcmTaskService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GcmNetworkManagerWrapper {

    private final ConstructorMarker marker;
    private final Context context;
    private a_2 gcmNetworkManager;

    private final static Logger logger = LoggerFactory.getLogger(GcmNetworkManagerWrapper.class);

    @SuppressLint("VisibleForTests")
    public GcmNetworkManagerWrapper(Context context) {
        // Stores the application context, so the wrapper does not hold on to the Context passed
        // in; the marker routes the call to the private constructor.
        this(context.getApplicationContext(), new ConstructorMarker());
    }

    private GcmNetworkManagerWrapper(Context context, ConstructorMarker marker) {
        this.context = context;
        this.marker = marker;
    }

    public void schedule(Task task) {
       ensureScheduler();
       // The field is null when Play services was unavailable at every check so far, and the task
       // is then dropped.
       if (gcmNetworkManager != null) {
           try{
               a_2 manager = gcmNetworkManager;
               manager.b(task.c);
               Intent intent = manager.a();
               if (intent != null) {
                   Bundle extras = intent.getExtras();
                   // The action extra asks the receiver to schedule, and task.a is given the same
                   // bundle before it is put back on the intent.
                   extras.putString("scheduler_action", "SCHEDULE_TASK");
                   task.a(extras);
                   intent.putExtras(extras);
                   manager.a.sendBroadcast(intent);
               }
           }
           catch (Exception ex){
               // scheduling failures are ignored
           }
       }
    }

    public void cancelTask(String tag, Class<? extends GcmTaskService> taskService) {
        ensureScheduler();
        if (gcmNetworkManager != null) {
            try {
                a_2 manager = gcmNetworkManager;
                ComponentName service = new ComponentName(manager.a, taskService);
                a_2.a(tag);
                manager.b(service.getClassName());
                Intent intent = manager.a();
                if (intent != null) {
                    // Cancel requests carry the tag and the service component as extras alongside
                    // the action.
                    intent.putExtra("scheduler_action", "CANCEL_TASK");
                    intent.putExtra("tag", tag);
                    intent.putExtra("component", service);
                    manager.a.sendBroadcast(intent);
                }
            }
            catch (Exception ex){
                // cancellation failures are ignored
            }
        }
    }

    /**
     * Synchronized so concurrent callers create at most one instance. Only a result of 0
     * (ConnectionResult.SUCCESS) creates it; otherwise the check is repeated on the next call.
     */
    private synchronized void ensureScheduler() {
        if (gcmNetworkManager == null) {
            boolean useGcmTasks = (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0);
            if (useGcmTasks) {
                gcmNetworkManager = a_2.a(context);

            }
        }
    }

    static final class ConstructorMarker {
        ConstructorMarker() {}
    }
}
