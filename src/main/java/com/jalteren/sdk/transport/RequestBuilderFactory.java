package com.jalteren.sdk.transport;

import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.authentication.AuthenticationProvider;
import com.jalteren.sdk.model.IEntity;

/**
 * Creates builders preset with the configured timeout, retry count and backoff multiplier.
 */
public final class RequestBuilderFactory
{

    public final Configuration configuration;

    public final AuthenticationProvider authProvider;

    /**
     * Constructor.
     */
    public RequestBuilderFactory()
    {
        this(JalterenCore.getConfiguration(), JalterenCore.getAuthenticator());
    }

    private RequestBuilderFactory(final Configuration configuration, final AuthenticationProvider authProvider)
    {
        this.configuration = configuration;
        this.authProvider = authProvider;
    }

    public final <T extends IEntity> JalterenRequest.Builder<T> createBuilder(final Class<T> responseClass, final com.android.volley.Response.Listener<T> successListener,
            final com.android.volley.Response.ErrorListener errorListener)
    {
        final JalterenRequest.Builder<T> builder = new JalterenRequest.Builder<T>(responseClass).setTimeout(configuration.getNetworkingConfig().getTimeout())
                .setRetryCount(configuration.getNetworkingConfig().getRetryCount());
        // Assigned directly because Builder has no setter for it.
        builder.backoffMultiplier = configuration.getNetworkingConfig().getBackoffMultiplier();
        return builder.setErrorListener(errorListener).setSuccessListener(successListener);
    }
}
