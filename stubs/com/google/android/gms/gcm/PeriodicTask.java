// Stand-in for the GCM Network Manager's PeriodicTask (play-services-gcm): a task that runs once
// every period.
package com.google.android.gms.gcm;

import android.os.Bundle;

public class PeriodicTask extends Task {
    final long period;

    PeriodicTask(String tag, String service, Bundle extras, long period) {
        super(tag, service, extras);
        if (period <= 0) {
            throw new IllegalArgumentException("A periodic task needs a period.");
        }
        this.period = period;
    }

    @Override
    public void a(Bundle bundle) {
        super.a(bundle);
        bundle.putLong("period", period);
    }

    public static class Builder {
        /** Period in seconds. */
        public long a = -1;
        private String tag;
        private String service;
        private Bundle extras;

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

        /** A setting the stand-in does not use. */
        public Builder a(boolean value) {
            return this;
        }

        /** A setting the stand-in does not use. */
        public Builder a() {
            return this;
        }

        /** A setting the stand-in does not use. */
        public Builder c() {
            return this;
        }

        /** A setting the stand-in does not use. */
        public Builder d() {
            return this;
        }

        /** Builds the task. */
        public PeriodicTask e() {
            return new PeriodicTask(tag, service, extras, a);
        }
    }
}
