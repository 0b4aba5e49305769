package com.jalteren.sdk;

import android.os.Bundle;

/**
 * Background work run by the SyncTaskService.
 */
public interface ISyncTask {
    void setExtras(Bundle extras);

    /**
     * On a metered network the task runs only once this time has passed since its last success.
     */
    long getMeteredSyncTimeoutMs();

    SyncResult sync();

    enum SyncResult {
        SUCCESS(0);

        private final int gcmResultCode;

        SyncResult(int gcmResultCode) {
            this.gcmResultCode = gcmResultCode;
        }

        /**
         * The result code handed back to the network task scheduler.
         */
        public int getGcmResultCode() {
            return gcmResultCode;
        }
    }
}
