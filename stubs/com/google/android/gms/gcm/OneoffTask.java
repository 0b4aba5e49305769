// Stand-in for the GCM Network Manager's OneoffTask (play-services-gcm): a task that runs once,
// when its execution window opens.
package com.google.android.gms.gcm;

import android.os.Bundle;

public class OneoffTask extends Task {
    final long windowStart;
    final long windowEnd;

    OneoffTask(String tag, String service, Bundle extras, long windowStart, long windowEnd) {
        super(tag, service, extras);
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("A one-off task needs a valid execution window.");
        }
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    @Override
    public void a(Bundle bundle) {
        super.a(bundle);
        bundle.putLong("window_start", windowStart);
        bundle.putLong("window_end", windowEnd);
    }

    public static class Builder {
        private String tag;
        private String service;
        private Bundle extras;
        private long windowStart = -1;
        private long windowEnd = -1;

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service.getName();
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /** Start and end of the window in seconds from now. */
        public Builder setExecutionWindow(long windowStart, long windowEnd) {
            this.windowStart = windowStart;
            this.windowEnd = windowEnd;
            return this;
        }

        /** The stand-in runs tasks whatever the network. */
        public Builder setRequiredNetwork(int network) {
            return this;
        }

        /** A setting the stand-in does not use. */
        public Builder a(boolean value) {
            return this;
        }

        /** A setting the stand-in does not use. */
        public Builder a() {
            return this;
        }

        /** Builds the task. */
        public OneoffTask c() {
            return new OneoffTask(tag, service, extras, windowStart, windowEnd);
        }
    }
}
