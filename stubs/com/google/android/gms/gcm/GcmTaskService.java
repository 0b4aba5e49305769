// Stand-in for the GCM Network Manager's GcmTaskService (play-services-gcm): a service whose
// tasks the stand-in scheduler (a_2) starts it for; each task runs in onRunTask on a worker thread.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmTaskService extends Service {
    public static final String SERVICE_ACTION_EXECUTE_TASK = "com.google.android.gms.gcm.ACTION_TASK_READY";

    private ExecutorService executor;

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && SERVICE_ACTION_EXECUTE_TASK.equals(intent.getAction())) {
            final d_2 params = new d_2(intent.getStringExtra("tag"), intent.getBundleExtra("extras"));
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The returned result is ignored in this stub, unlike the GCM Network
                        // Manager, which reschedules a task that returns RESULT_RESCHEDULE.
                        onRunTask(params);
                    } finally {
                        stopSelf(startId);
                    }
                }
            });
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    public abstract int onRunTask(d_2 params);
}
