/*
 * Receives activity-recognition results through the controller's PendingIntent and rebroadcasts
 * them inside the process. doWakefulWork takes the first DetectedActivity of a result and sends it
 * under the action and extra key that ActivityRecognitionController's receiver listens for.
 */
package com.jalteren.sdk.activityrecognition;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.jalteren.sdk.utils.WakefulIntentService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ActivityRecognitionIntentService extends WakefulIntentService
{
    private final static Logger log = LoggerFactory.getLogger(ActivityRecognitionIntentService.class);

    public ActivityRecognitionIntentService()
    {
        super("ActivityRecognitionIntentService");
        // With redelivery on, an intent whose handling was cut off by the process dying is
        // delivered again.
        setIntentRedelivery(true);
    }

    @Override
    public final void doWakefulWork(final Intent intent)
    {
        if (ActivityRecognitionResult.a(intent))
        {
            final ActivityRecognitionResult result = ActivityRecognitionResult.b(intent);
            // Only the first element of the list is forwarded, and the rest are dropped.
            final DetectedActivity activity = result.b.get(0);
            final Intent localIntent = new Intent("activity_recognition_broadcast_action");
            localIntent.putExtra("activity_recognition_broadcast_extra", activity);
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        }
    }
}
