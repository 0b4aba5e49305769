// Stand-in for the GCM Network Manager's Task (play-services-gcm): a task for a GcmTaskService,
// named by its tag, with the extras handed to the service when it runs.
package com.google.android.gms.gcm;

import android.os.Bundle;

public abstract class Task {
    final String tag;
    /** Class name of the task service. */
    public final String c;
    final Bundle extras;

    Task(String tag, String service, Bundle extras) {
        if (tag == null || service == null) {
            throw new IllegalArgumentException("A task needs a tag and a service.");
        }
        this.tag = tag;
        this.c = service;
        this.extras = extras;
    }

    /** Writes the task into the scheduler's bundle. */
    public void a(Bundle bundle) {
        bundle.putString("tag", tag);
        bundle.putString("service", c);
        bundle.putBundle("extras", extras);
    }
}
