/*
 * Builds JalterenRequest builders that carry the SDK's networking settings. It reads the request
 * timeout, retry count and retry backoff from the global configuration, which JalterenCore must
 * provide when the no-argument constructor runs. Callers then add the endpoint, parameters and
 * payload.
 */
package com.jalteren.sdk.transport;

import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.authentication.AuthenticationProvider;
import com.jalteren.sdk.model.IEntity;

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
        final JalterenRequest.Builder<T> builder = new JalterenRequest.Builder<T>(responseClass).setTimeout(configuration.getNetworkingConfig().getRequestTimeout())
                .setRetryCount(configuration.getNetworkingConfig().getRetryCount());
        // Set directly because Builder has no setter for the backoff multiplier.
        builder.backoffMultiplier = configuration.getNetworkingConfig().getRetryBackoffMultiplier();
        // Listeners are attached last, so the chain ends with a fully configured builder that only
        // needs an endpoint before build().
        return builder.setErrorListener(errorListener).setSuccessListener(successListener);
    }

    /**
     * Returns the one parser given to its constructor for every response class, so all requests
     * built with it share that parser.
     */
    public static final class SdkConfigParserFactory extends ParserFactory<IEntity> {
        final RequestBuilderFactory requestBuilderFactory;
        final SdkConfigResponseParser sdkConfigResponseParser;

        public SdkConfigParserFactory(RequestBuilderFactory factory, SdkConfigResponseParser parser) {
            super();
            requestBuilderFactory = factory;
            sdkConfigResponseParser = parser;
        }

        @Override
        public final ResponseParser<IEntity> createParser(Class<IEntity> responseClass) {
            return this.sdkConfigResponseParser;
        }
    }
}
