/*
 * Builds, sends and parses one SDK API call on top of Volley. A Builder collects the endpoint,
 * query parameters, body, token flags and listeners, then build() adds default parameters and
 * creates the request. RequestQueue fills userId, accessToken and retryHandler before handing the
 * request to Volley. getUrl and getHeaders turn that state into the wire request. On the way back,
 * responses and error bodies go through the ResponseParser. Error ids 42 and 43 are passed to the
 * RetryHandler, which can send the request again, and the caller's error listener is skipped while
 * a retry is pending.
 */
package com.jalteren.sdk.transport;

import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalteren.sdk.Charsets;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.JalterenException;
import com.jalteren.sdk.LocationTracker;
import com.jalteren.sdk.geolocation.LocationSettings;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.IEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JalterenRequest<T extends IEntity> extends com.android.volley.Request implements RequestExecutor
{

    private static final Logger logger = LoggerFactory.getLogger(JalterenRequest.class);

    /**
     * Called from deliverResponse with the parsed entity. It may be null, in which case the result
     * is dropped.
     */
    private final com.android.volley.Response.Listener<T> successListener;

    /**
     * Called from deliverError only when no token retry is pending. It may be null.
     */
    private final com.android.volley.Response.ErrorListener errorListener;

    private final int method;

    private final byte[] body;

    private final Map<String, String> params;

    private final boolean agentHeaderRequired;

    /**
     * Package-visible because RequestQueue.dispatch rejects the request when this is empty.
     */
    final String endpoint;

    private final String apiName;

    private final String contentType;

    private final ResponseParser<T> responseParser;

    /**
     * These three flags are read by RequestQueue to decide whether to send at once, hold until
     * authentication completes, or fetch a possibly expired token.
     */
    final boolean tokenRequired;

    final boolean acceptExpiredToken;

    final boolean acceptAnyToken;

    private final boolean tokenInUrl;

    private final boolean gzipEnabled;

    private final RequestQueue requestExecutor;

    private final com.android.volley.Request.Priority priority;

    /**
     * Set by parseNetworkError when the RetryHandler takes over the request. It makes deliverError
     * hold back the caller's error listener for this failure.
     */
    private boolean retrying;
    /**
     * Counts token-error retries for this request, separate from Volley's timeout retries, and is
     * checked by shouldRetry.
     */
    private int     retryCount;
    
    private String url;

    /**
     * Set by RequestQueue.dispatch. While it is null, token errors are returned to the caller
     * unchanged.
     */
    RetryHandler retryHandler;

    String userId;

    /**
     * Filled by RequestQueue.dispatch from the authentication provider. getHeaders and getUrl read
     * it.
     */
    String accessToken;

    @Override
    protected final void deliverResponse(final Object responseObject)
    {
        // Unchecked cast; parseNetworkResponse only produces T values, so the object Volley passes
        // back is of that type.
        final T response = (T) responseObject;
        if (this.successListener != null)
        {
            this.successListener.onResponse(response);
        }
    }

    /**
     * Constructor
     * @param builder the builder
     */
    public JalterenRequest(final Builder<T> builder)
    {
        // The superclass gets no method, URL or listener, because getMethod, getUrl and error
        // delivery are all overridden to use this class's own fields.
        super(-1, null, null);
        requestExecutor = builder.requestQueue;
        this.method = builder.method;
        this.body = builder.payload;
        this.contentType = builder.contentType;
        this.params = builder.params;
        this.successListener = builder.successListener;
        this.errorListener = builder.errorListener;
        this.endpoint = builder.endpoint;

        this.apiName = builder.apiName;

        // The parser is made once per request and is reused for success bodies and error bodies.
        this.responseParser = builder.parserFactory.createParser(builder.responseClass);
        this.tokenRequired = builder.tokenRequired;
        this.acceptExpiredToken = builder.acceptExpiredToken;
        this.acceptAnyToken = builder.acceptAnyToken;
        this.tokenInUrl = builder.requiresTokenInUrl;
        this.agentHeaderRequired = builder.isJalterenAgentHeaderRequired();
        this.gzipEnabled = builder.gzipEnabled;
        this.priority = builder.priority;
        // Volley's own retry on timeout uses the builder's timeout, count and backoff. This is
        // independent of the token retries counted in retryCount.
        this.setRetryPolicy(new DefaultRetryPolicy(builder.timeout, builder.retryCount, builder.backoffMultiplier));
        this.setShouldCache(false);

    }

    final boolean shouldRetry()
    {
        // retryCount is incremented before this check, so the values 1 and 2 pass and 3 fails: a
        // request gets at most two token-triggered resends. No resend happens when no token is
        // required or when any token is accepted.
        return tokenRequired && !acceptAnyToken && retryCount <= 2;
    }

    @Override
    public final int getMethod()
    {
        return method;
    }

    @Override
    public final byte[] getBody()
    {
        return this.body;
    }

    @Override
    public final Map<String, String> getHeaders() throws com.android.volley.AuthFailureError
    {

        Map<String, String> headers = super.getHeaders();
        // A missing or empty base map is replaced with a new HashMap, so the puts below have a
        // mutable map to write to.
        if (headers == null || headers.equals(Collections.emptyMap()))
        {
            headers = new HashMap<String, String>();
        }

        if (gzipEnabled)
        {
            headers.put("Accept-Encoding", "gzip");
        }

        if (tokenRequired)
        {
            // accessToken is whatever dispatch last stored; after a token retry it holds the newly
            // fetched value.
            headers.put("Authorization", "Bearer " + accessToken);
        }

        if (agentHeaderRequired)
        {
            // A new ClientInfo is built on each call, so every header computation gets a fresh
            // random requestId and the current last-known location.
            final ClientInfo clientInfo = new ClientInfo(userId);
            headers.put("JALTERENClientAgent", new Gson().toJson(clientInfo));
        }

        return headers;
    }

    @Override
    public final String getBodyContentType()
    {
        // An empty contentType falls back to Volley's default body content type;
        // setPayload(Object) sets JSON when a payload is given.
        return TextUtils.isEmpty(contentType) ? super.getBodyContentType() : contentType;
    }

    @Override
    public final String getUrl()
    {
        // With apiName "trips" the path becomes endpoint + "/trips"; with no apiName the endpoint
        // is used as is.
        final String path = TextUtils.isEmpty(apiName) ? endpoint : endpoint + '/' + apiName;

        if (tokenRequired)
        {
            if (tokenInUrl)
            {
                String tokenKey = "accessToken";

                // The XFCD endpoint takes the token under the key token; all other endpoints use
                // accessToken.
                if (endpoint != null && endpoint.equals(DefaultEndpointConfig.getInstance().getXfcdUrl()))
                {
                    tokenKey = "token";
                }

                // This writes into the params map shared with the Builder. Each call overwrites
                // the previous token, so a resend after a token refresh carries the new value.
                params.put(tokenKey, this.accessToken);
            }
        }

        final Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(path);
        for (final String key : params.keySet())
        {
            final String value = params.get(key);
            // Empty or null values are skipped, so a null accessToken never appears in the query
            // string.
            if (!TextUtils.isEmpty(value))
            {
                builder.appendQueryParameter(key, value);
            }
        }

        // The URL is rebuilt on every call and cached in url; dispatch calls this method once
        // before queuing.
        url = builder.build().toString();

        return url;
    }

    @Override
    public com.android.volley.Request.Priority getPriority()
    {
        final com.android.volley.Request.Priority value;
        if (priority != null)
        {
            // A priority set on the builder wins; otherwise Volley's default priority is used.
            value = priority;
        }
        else
        {
            value = super.getPriority();
        }

        return value;
    }

    @Override
    public void deliverError(final VolleyError error)
    {
        // Volley's base deliverError forwards to the superclass listener. That listener is null
        // here, so only the call below reaches the caller.
        super.deliverError(error);
        
        this.getUrl();

        // When the RetryHandler has resent the request, the caller sees only the outcome of the
        // resend, not this failure.
        if (!retrying && errorListener != null)
        {
            errorListener.onErrorResponse(error);
        }
    }

    @Override
    protected final VolleyError parseNetworkError(VolleyError error)
    {
        // Only errors that are not yet ServerException and carry a response are re-parsed.
        if (!(error instanceof ServerException) && (error.networkResponse != null))
        {
            // A successful parse returns normally and leaves error unchanged. A failed parse
            // throws the error the body describes, which then replaces the original error.
            try
            {
                // Parsing the response body throws the error it describes, if any
                responseParser.parse(error.networkResponse);
            }
            catch (final com.android.volley.ParseError cause)
            {
                // A body that cannot be parsed becomes a ServerError that keeps the raw response
                // and records the parse failure as its cause.
                final ServerError hsConfigError = new ServerError(error.networkResponse);
                hsConfigError.initCause(cause);
                error = hsConfigError;
            }
            catch (final VolleyError cause)
            {
                // Any other VolleyError from the parser, such as a ServerException with an
                // errorId, replaces the original error.
                error = cause;
            }
        }

        // Reset on every error, so the flag only reflects the handler's decision for the latest
        // failure.
        retrying = false;

        // Token retries run only after dispatch has set retryHandler and only when the error
        // carries a server errorId.
        if (error instanceof ServerException && retryHandler != null)
        {
            final int errorCode = ((ServerException) error).errorId;
            switch (errorCode)
            {
                // Error id 42 goes to onInvalidToken. Its return value decides whether
                // deliverError stays silent.
                case 42:
                    retryCount++;
                    retrying = retryHandler.onInvalidToken(this);
                    break;

                // Error id 43 goes to onExpiredToken, which also refuses when the request accepts
                // expired tokens.
                case 43:
                    retryCount++;
                    retrying = retryHandler.onExpiredToken(this);
                    break;
            }
        }

        return error;
    }

    @Override
    protected final com.android.volley.Response<T> parseNetworkResponse(final com.android.volley.NetworkResponse response)
    {
        com.android.volley.Response<T> result = null;

        try
        {
            final T parsedResponse = responseParser.parse(response);
            // A body that parses into an entity whose isValid is false is reported as a
            // ServerError with no response attached.
            if (parsedResponse.isValid())
            {
                final com.android.volley.Cache.Entry cacheEntry = com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response);
                result = com.android.volley.Response.success(parsedResponse, cacheEntry);
            }
            else
            {
                result = com.android.volley.Response.error(new ServerError());
            }
        }
        catch (final VolleyError error)
        {
            // Parse failures on a successful HTTP status go through the same error-body and
            // token-retry handling as network errors.
            result = com.android.volley.Response.error(parseNetworkError(error));
        }

        return result;
    }

    @Override
    public final int getTrafficStatsTag()
    {

        final int result;
        if (TextUtils.isEmpty(endpoint))
        {
            // Traffic stats are tagged by endpoint hash, so all calls to one endpoint share a tag;
            // an empty endpoint gives 0.
            result = 0;
        }
        else
        {
            result = endpoint.hashCode();
        }

        return result;
    }

    @Override
    public final ICancellable execute()
    {
        // Queues this request through RequestQueue, which may hold it until authentication
        // finishes. The request itself is returned as the ICancellable handle.
        requestExecutor.enqueue(this);
        return this;
    }

    final String getActionName()
    {
        // Without an apiName, the action query parameter names the call.
        return TextUtils.isEmpty(apiName) ? params.get("action") : apiName;
    }

    /**
     * Implemented by RequestQueue. Returning true means the request was resent and its current
     * error must not reach the caller.
     */
    public static interface RetryHandler
    {
        boolean onInvalidToken(JalterenRequest<?> request);

        boolean onExpiredToken(JalterenRequest<?> request);
    }

    public static final class Builder<T extends IEntity>
    {

        private final LocationSettings locationProvider;

        final RequestQueue requestQueue;

        final Class<T> responseClass;

        int method;

        byte[] payload;

        String contentType;

        com.android.volley.Response.Listener<T> successListener;

        com.android.volley.Response.ErrorListener errorListener;

        Map<String, String> params;

        String endpoint;

        String apiName;

        /**
         * By default a request needs a token, sends it in the URL, adds the client agent header
         * and asks for gzip.
         */
        boolean tokenRequired = true;

        boolean requiresTokenInUrl = true;

        private boolean agentHeaderRequired = true;

        boolean gzipEnabled = true;

        boolean acceptExpiredToken;

        boolean acceptAnyToken;

        ParserFactory<T> parserFactory;

        private GeoPoint region;

        int retryCount;
        /**
         * Volley's default timeout applies unless setTimeout is called. RequestBuilderFactory
         * overrides it from the networking config.
         */
        int timeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
        /**
         * Has no setter and is left at 0 unless RequestBuilderFactory sets it from the networking
         * config.
         */
        float backoffMultiplier;

        com.android.volley.Request.Priority priority;

        public Builder(final RequestQueue queue, final LocationSettings locationSettings, final Class<T> responseClass)
        {
            this.requestQueue = queue;
            this.locationProvider = locationSettings;
            this.responseClass = responseClass;
            // This map is handed to the request as is, so parameters and the token added later by
            // getUrl all end up in the same map.
            this.params = new HashMap<String, String>();
        }

        public Builder(final Class<T> responseClass)
        {
            // Uses the shared RequestQueue and LocationTracker singletons.
            this(RequestQueue.getInstance(), LocationTracker.getInstance(), responseClass);
        }

        public final Builder<T> setSuccessListener(final com.android.volley.Response.Listener<T> successListener)
        {
            this.successListener = successListener;
            return this;
        }

        public final Builder<T> setErrorListener(final com.android.volley.Response.ErrorListener errorListener)
        {
            this.errorListener = errorListener;
            return this;
        }

        public final Builder<T> setEndpoint(final String endpoint)
        {
            this.endpoint = endpoint;

            return this;
        }

        public final Builder<T> setApiName(final String apiName)
        {
            this.apiName = apiName;
            return this;
        }

        public final Builder<T> setHttpMethod(final int method)
        {
            this.method = method;
            return this;
        }

        public final Builder<T> setPayload(final Object payload)
        {
            final Builder<T> result;
            if (payload == null)
            {
                // A null payload clears the body and content type and sets the method to 0.
                result = setPayload(0, null, null);
            }
            else
            {
                final String json = new Gson().toJson(payload);
                // A non-null payload is serialized with Gson to UTF-8 JSON and the method is set
                // to 1. This overwrites any earlier setHttpMethod call.
                result = setPayload(1, "application/json", json.getBytes(Charsets.UTF_8));
            }

            return result;
        }

        /**
         * The method set here replaces any value from setHttpMethod, so the call that runs last
         * decides the method.
         */
        public final Builder<T> setPayload(final int method, final String contentType, final byte[] payload)
        {
            this.payload = payload;
            this.method = method;
            this.contentType = contentType;
            return this;
        }

        public final Builder<T> tokenRequired(final boolean required)
        {
            this.tokenRequired = required;
            return this;
        }

        public final Builder<T> acceptExpiredToken(final boolean isNullAllowed)
        {
            this.acceptExpiredToken = isNullAllowed;
            return this;
        }

        public final Builder<T> acceptAnyToken(final boolean isNullAllowed)
        {
            this.acceptAnyToken = isNullAllowed;
            return this;
        }

        public final Builder<T> requiresTokenInUrl(final boolean isRequired)
        {
            this.requiresTokenInUrl = isRequired;
            return this;
        }

        public final boolean isJalterenAgentHeaderRequired()
        {
            return agentHeaderRequired;
        }

        public final Builder<T> setResponseParserFactory(final ParserFactory<T> parserFactory)
        {
            this.parserFactory = parserFactory;
            return this;
        }

        public final Builder<T> setParameter(final String key, final GeoPoint value)
        {
            // A null value adds nothing. A key set earlier keeps its old value.
            if (value != null)
            {
                this.params.put(key, value.toString());
            }
            return this;
        }

        public final Builder<T> setParameter(final String key, final Number value)
        {
            if (value != null)
            {
                this.params.put(key, String.valueOf(value));
            }
            return this;
        }

        public final Builder<T> setParameter(final String key, final Boolean value)
        {
            // Unlike the other overloads, null is not skipped; String.valueOf turns it into the
            // text null.
            this.params.put(key, String.valueOf(value));
            return this;
        }

        public final Builder<T> setParameter(final String key, final String value)
        {
            // Empty or null strings are ignored rather than removing a key set earlier.
            if (!TextUtils.isEmpty(value))
            {
                this.params.put(key, value);
            }
            return this;
        }

        public final Builder<T> setRegion(final GeoPoint region)
        {
            this.region = region;
            return this;
        }

        public final Builder<T> setRetryCount(final int retryCount)
        {
            this.retryCount = retryCount;
            return this;
        }

        public final Builder<T> setTimeout(final int timeout)
        {
            this.timeout = timeout;
            return this;
        }
        
        public final Builder<T> setPriority(final com.android.volley.Request.Priority priority)
        {
            this.priority = priority;
            return this;
        }

        /**
         * Throws JalterenException 1003 without an endpoint, then fills defaults and adds the
         * compress and region parameters.
         */
        public final RequestExecutor build()
        {

            if (endpoint == null)
            {
                throw new JalterenException("Endpoint is not set.", 1003);
            }

            if (parserFactory == null)
            {
                // Without an explicit factory, responses are parsed with Gson into responseClass.
                parserFactory = new ResponseParserFactory<T>();
            }

            if (gzipEnabled)
            {
                // gzipEnabled has no setter and defaults to true, so compress=true is added unless
                // the field was changed inside the package.
                this.params.put("compress", Boolean.toString(true));
            }

            if (region == null)
            {
                // When no region was set, the device's last known location is used. With no
                // location, no region parameter is sent.
                final Location location = locationProvider.getLastLocation();
                if (location != null)
                {
                    region = GeoPoint.fromLocation(location);
                }
            }

            if (region != null)
            {
                this.params.put("region", region.toQueryParam());
            }

            // A new request is built from this builder; the request shares the builder's params
            // map.
            return new JalterenRequest<T>(this);
        }

    }
}
