// Stand-in for Google Play services' GoogleApiClient (play-services-base). The stand-in services
// need no remote connection: connecting completes on the main thread's next turn and calls the
// connection callbacks.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean connected;
    private volatile boolean connecting;
    /**
     * This stub never calls onConnectionSuspended, unlike Play services, which calls it when the
     * service connection is lost.
     */
    private final Runnable connect = new Runnable() {
        @Override
        public void run() {
            connecting = false;
            connected = true;
            for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
                callback.onConnected(null);
            }
        }
    };

    GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context.getApplicationContext();
        this.callbacks = callbacks;
    }

    /** The application context the client was built with. */
    public Context getContext() {
        return context;
    }

    /** Connects. */
    public void b() {
        if (!connected && !connecting) {
            connecting = true;
            handler.post(connect);
        }
    }

    /** Disconnects. */
    public void c() {
        handler.removeCallbacks(connect);
        connecting = false;
        connected = false;
    }

    /** Reconnects. */
    public void d() {
        c();
        b();
    }

    /** Whether the client is connected. */
    public boolean e() {
        return connected;
    }

    /** Whether the client is connecting. */
    public boolean f() {
        return connecting;
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this(context);
            addConnectionCallbacks(callbacks);
            addOnConnectionFailedListener(failedListener);
        }

        /**
         * The API is ignored in this stub, unlike Play services, where a client serves only the
         * APIs added to its builder.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks.add(callbacks);
            return this;
        }

        /** The stand-in's connection never fails, so the listener is not kept. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }
}
