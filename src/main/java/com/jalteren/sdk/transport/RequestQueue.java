/*
 * Routes SDK requests into a Volley queue according to authentication state. initialize must run
 * before enqueue; until then, and after shutdown, requests fail at once with error 1000.
 * JalterenRequests that need a token are held in pendingRequests until the AuthenticationProvider
 * reports success, and are failed together when it reports failure. As the RetryHandler, this
 * class resets a rejected token and resends the request through dispatch. Other Volley requests go
 * straight to the Volley queue.
 */
package com.jalteren.sdk.transport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalteren.sdk.JalterenException;
import com.jalteren.sdk.Shutdownable;
import com.jalteren.sdk.authentication.AuthenticationProvider;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestQueue implements AuthenticationProvider.AuthenticationListener, Shutdownable, JalterenRequest.RetryHandler
{

    protected static final Logger LOG = LoggerFactory.getLogger(RequestQueue.class);

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile RequestQueue instance;

    /**
     * A concurrent queue, because dispatch is reached from authentication callbacks and, through
     * token retries, from Volley's network threads.
     */
    private final ConcurrentLinkedQueue<JalterenRequest<?>> pendingRequests;

    private com.android.volley.RequestQueue volleyQueue;

    private com.android.volley.toolbox.HttpStack volleyCache;

    private AuthenticationProvider authProvider;

    /**
     * Cleared by shutdown; enqueue and dispatch both check it before touching volleyQueue.
     */
    private boolean started;

    RequestQueue()
    {
        pendingRequests = new ConcurrentLinkedQueue<JalterenRequest<?>>();
    }

    public static RequestQueue getInstance()
    {
        if (instance == null)
        {
            synchronized (RequestQueue.class)
            {
                if (instance == null)
                {
                    instance = new RequestQueue();
                }
            }
        }

        return instance;
    }

    public synchronized void initialize(Context context, com.android.volley.toolbox.HttpStack cache, AuthenticationProvider authProvider)
    {
        // A null HttpStack is replaced with a CertificatePinner instance.
        volleyCache = cache != null ? cache : new CertificatePinner();
        volleyQueue = com.android.volley.toolbox.Volley.newRequestQueue(context, volleyCache);

        this.authProvider = authProvider;
        // Registering makes onAuthenticated drain pendingRequests and onAuthenticationFailed fail
        // them.
        this.authProvider.addListener(this);

        started = true;
    }

    @Override
    public synchronized void shutdown()
    {
        started = false;
        volleyCache = null;
        pendingRequests.clear();

        if (authProvider != null)
        {
            authProvider.removeListener(this);
            authProvider = null;
        }

        if (volleyQueue != null)
        {
            final com.android.volley.RequestQueue queue = volleyQueue;
            final com.android.volley.RequestQueue.RequestFilter filter = new com.android.volley.RequestQueue.RequestFilter()
            {

                @Override
                public final boolean apply(final com.android.volley.Request<?> request)
                {
                    // Matches every request, so cancelAll drops all queued and running requests.
                    return true;
                }
            };

            // Cancel every request of the queue
            queue.cancelAll(filter);

            // The queue is stopped after cancelling, and the reference is cleared so a later
            // initialize creates a new one.
            volleyQueue.stop();

            volleyQueue = null;
        }

    }

    public void enqueue(final com.android.volley.Request<?> request)
    {

        // Null or already cancelled requests are ignored without any callback.
        if (request != null && !request.isCanceled())
        {
            if (!started)
            {
                request.deliverError(JalterenException.getVolleyError(1000));
            }
            else if (!(request instanceof JalterenRequest<?>))
            {
                // Plain Volley requests skip the token and endpoint handling and go straight to
                // the Volley queue.
                volleyQueue.add(request);
            }
            else
            {
                @SuppressWarnings("unchecked")
                JalterenRequest<?> jalterenRequest = (JalterenRequest<?>) request;
                dispatch(jalterenRequest);
            }
        }
    }

    private void dispatch(final JalterenRequest<?> request)
    {
        // A token-requiring request with no provider fails with error 1000, the same result as an
        // unstarted queue.
        if (!started || (authProvider == null && request.tokenRequired))
        {
            request.deliverError(JalterenException.getVolleyError(1000));
        }
        else if (request.tokenRequired && !request.acceptExpiredToken && !request.acceptAnyToken && authProvider.getAccessToken() == null)
        {
            // Wait until the authentication completes
            pendingRequests.add(request);
        }
        else if (TextUtils.isEmpty(request.endpoint))
        {
            // Checked after the token wait, so a held request with an empty endpoint only fails
            // once authentication completes.
            request.deliverError(JalterenException.getVolleyError(1005));
        }
        else
        {
            request.userId = authProvider.getUserId();
            if (request.tokenRequired)
            {
                // Requests that accept expired tokens pass that flag, so the provider may return a
                // token that is no longer valid.
                request.accessToken = authProvider.getAccessToken(request.acceptExpiredToken);
            }
            // Computing the URL here writes the current token into the query parameters before
            // Volley sends the request.
            request.getUrl();
            // Setting the handler enables the 42 and 43 retry paths in parseNetworkError.
            request.retryHandler = this;
            volleyQueue.add(request);
        }
    }

    @Override
    public void onAuthenticated(String userId)
    {
        // Each request is removed before re-dispatch. If dispatch holds it again because the token
        // is still null, it is added back to the tail.
        final Iterator<JalterenRequest<?>> iterator = pendingRequests.iterator();
        while (iterator.hasNext())
        {
            final JalterenRequest<?> request = iterator.next();
            iterator.remove();
            dispatch(request);
        }
    }

    @Override
    public void onAuthenticationFailed(com.jalteren.sdk.Error error)
    {
        // Every held request gets the provider's error message, delivered on the main thread.
        failAll(error);
    }

    /**
     * Held requests stay in pendingRequests until a later authentication success or failure.
     */
    @Override
    public void onRefreshTokenFailed()
    {
        // Do nothing
    }

    @Override
    public boolean onInvalidToken(JalterenRequest<?> request)
    {
        // The token is reset only if it is still the one this request used. A token already
        // refreshed by another request is kept.
        if (TextUtils.equals(request.accessToken, authProvider.getAccessToken()))
        {
            authProvider.resetAccessToken();
        }

        // The resend goes through dispatch, so if the provider now has no token the request waits
        // in pendingRequests for authentication.
        if (request.shouldRetry())
        {
            this.dispatch(request);
            return true;
        }
        return false;
    }

    @Override
    public boolean onExpiredToken(JalterenRequest<?> request)
    {
        if (TextUtils.equals(request.accessToken, authProvider.getAccessToken()))
        {
            authProvider.resetAccessToken();
        }

        // A request that accepts expired tokens is not resent, and its error goes to the caller.
        if (request.shouldRetry() && !request.acceptExpiredToken)
        {
            this.dispatch(request);
            return true;
        }
        return false;
    }

    public void failAll(final com.jalteren.sdk.Error error)
    {
        // The iterator is made on the calling thread. The posted runnable removes and fails each
        // request on the main thread.
        final Iterator<JalterenRequest<?>> iterator = pendingRequests.iterator();

        // Deliver the errors on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {

            @Override
            public void run()
            {
                while (iterator.hasNext())
                {
                    final JalterenRequest<?> request = iterator.next();
                    iterator.remove();
                    request.deliverError(new VolleyError(error.getErrorMessage()));
                }
            }

        });

    }

}
