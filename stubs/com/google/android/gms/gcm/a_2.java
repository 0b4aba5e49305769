// Stand-in for the GCM Network Manager (play-services-gcm), with the scheduler that Google Play
// services runs for it. The scheduler intent (a()) is a broadcast to this app; the receiver that
// a(Context) registers takes SCHEDULE_TASK and CANCEL_TASK from it and, when a task's execution
// window opens (one-off) or its period has passed (periodic, again every period), starts the task's
// GcmTaskService with the task's tag and extras. Tasks are kept by service and tag: scheduling one
// again replaces it, cancelling stops it. Tasks do not outlive the process.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class a_2 {
    static final String ACTION_SCHEDULE = "com.google.android.gms.gcm.ACTION_SCHEDULE";

    private static a_2 instance;

    /** Application context. */
    public final Context a;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> tasks = new HashMap<String, Runnable>();
    private final BroadcastReceiver scheduler = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("scheduler_action");
            if ("SCHEDULE_TASK".equals(action)) {
                schedule(intent.getExtras());
            } else if ("CANCEL_TASK".equals(action)) {
                ComponentName component = intent.getParcelableExtra("component");
                cancel(component.getClassName(), intent.getStringExtra("tag"));
            }
        }
    };

    private a_2(Context context) {
        this.a = context;
    }

    /** The manager of the app the context belongs to. */
    public static synchronized a_2 a(Context context) {
        if (instance == null || instance.a != context.getApplicationContext()) {
            instance = new a_2(context.getApplicationContext());
            IntentFilter filter = new IntentFilter(ACTION_SCHEDULE);
            if (Build.VERSION.SDK_INT >= 33) {
                instance.a.registerReceiver(instance.scheduler, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                instance.a.registerReceiver(instance.scheduler, filter);
            }
        }
        return instance;
    }

    /** Checks a task tag. */
    public static void a(String tag) {
        if (tag == null || tag.length() > 100) {
            throw new IllegalArgumentException("Tag must be set and at most 100 characters long: " + tag);
        }
    }

    /** Checks that the app declares the task service for GcmTaskService's action. */
    public void b(String service) {
        Intent intent = new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK).setPackage(a.getPackageName());
        for (ResolveInfo info : a.getPackageManager().queryIntentServices(intent, 0)) {
            if (info.serviceInfo.name.equals(service)) {
                return;
            }
        }
        throw new IllegalArgumentException("The task service is not declared with action "
                + GcmTaskService.SERVICE_ACTION_EXECUTE_TASK + ": " + service);
    }

    /** The scheduler intent, which the caller fills and broadcasts. */
    public Intent a() {
        return new Intent(ACTION_SCHEDULE).setPackage(a.getPackageName()).putExtra("app", a.getPackageName());
    }

    private synchronized void schedule(Bundle task) {
        final String service = task.getString("service");
        final String tag = task.getString("tag");
        final Bundle extras = task.getBundle("extras");
        final long period = task.getLong("period", -1);
        long delay = period > 0 ? period : task.getLong("window_start");
        cancel(service, tag);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (a_2.this) {
                    if (period > 0) {
                        handler.postDelayed(this, period * 1000);
                    } else {
                        tasks.remove(service + "/" + tag);
                    }
                }
                a.startService(new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK)
                        .setClassName(a, service)
                        .putExtra("tag", tag)
                        .putExtra("extras", extras));
            }
        };
        tasks.put(service + "/" + tag, run);
        handler.postDelayed(run, delay * 1000);
    }

    private synchronized void cancel(String service, String tag) {
        Runnable run = tasks.remove(service + "/" + tag);
        if (run != null) {
            handler.removeCallbacks(run);
        }
    }
}
