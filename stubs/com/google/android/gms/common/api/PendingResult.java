// Stand-in for Google Play services' PendingResult (play-services-basement). The stand-in APIs
// finish their work before they return, so the result is ready and a callback gets it at once.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;
    private boolean canceled;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        if (!canceled) {
            callback.onResult(result);
        }
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
