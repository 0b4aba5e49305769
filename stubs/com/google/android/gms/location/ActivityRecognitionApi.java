// Stand-in for Google Play services' ActivityRecognitionApi (play-services-location). The device
// here has no activity sensor: a run reports the user's activity with a broadcast
// (ACTION_REPORT_ACTIVITY, int extras EXTRA_TYPE and EXTRA_CONFIDENCE, e.g.
// `am broadcast -a com.google.android.gms.location.REPORT_ACTIVITY --ei type 0 --ei confidence 90`),
// and the stand-in sends it as an ActivityRecognitionResult to every requesting PendingIntent.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityRecognitionApi {
    public static final String ACTION_REPORT_ACTIVITY = "com.google.android.gms.location.REPORT_ACTIVITY";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_CONFIDENCE = "confidence";

    private final List<PendingIntent> intents = new ArrayList<PendingIntent>();
    private Context context;
    private final BroadcastReceiver reports = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent report) {
            DetectedActivity activity = new DetectedActivity(report.getIntExtra(EXTRA_TYPE, DetectedActivity.UNKNOWN),
                    report.getIntExtra(EXTRA_CONFIDENCE, 100));
            ActivityRecognitionResult result = new ActivityRecognitionResult(Collections.singletonList(activity),
                    System.currentTimeMillis(), SystemClock.elapsedRealtime());
            for (PendingIntent intent : snapshot()) {
                try {
                    intent.send(context, 0, new Intent().putExtra(ActivityRecognitionResult.EXTRA, result));
                } catch (PendingIntent.CanceledException e) {
                    remove(intent);
                }
            }
        }
    };

    ActivityRecognitionApi() {
    }

    /** Requests activity updates. */
    public synchronized PendingResult<Status> a(GoogleApiClient client, PendingIntent intent) {
        Context clientContext = LocationServices.context(client);
        if (context != clientContext) {
            // A new application starts with no requests.
            intents.clear();
            context = clientContext;
            IntentFilter filter = new IntentFilter(ACTION_REPORT_ACTIVITY);
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(reports, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(reports, filter);
            }
        }
        if (!intents.contains(intent)) {
            intents.add(intent);
        }
        // This stub returns success at once, while the library's PendingResult completes only when
        // Google Play services answers the request.
        return new PendingResult<Status>(Status.SUCCESS);
    }

    /** Removes activity updates. */
    public PendingResult<Status> b(GoogleApiClient client, PendingIntent intent) {
        LocationServices.context(client);
        remove(intent);
        return new PendingResult<Status>(Status.SUCCESS);
    }

    private synchronized List<PendingIntent> snapshot() {
        return new ArrayList<PendingIntent>(intents);
    }

    private synchronized void remove(PendingIntent intent) {
        intents.remove(intent);
    }
}
