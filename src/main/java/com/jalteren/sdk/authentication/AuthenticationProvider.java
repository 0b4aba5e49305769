/*
 * Manages the sign-in session: a token stored in AuthPreferences, requests built through
 * RequestBuilderFactory, and AuthenticationListener callbacks. When no token is stored,
 * getAccessToken starts either a renewToken request with the stored refresh token or a new-account
 * request through create, and returns null meanwhile. handleSignIn stores the token that comes
 * back and notifies listeners. One request at a time is tracked in pendingRequest: create and
 * signOut cancel the tracked one before starting theirs, and the response handlers clear it. The
 * error handlers decide whether stored credentials are kept.
 */
package com.jalteren.sdk.authentication;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.IDataResponseListener;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.sdk.transport.RequestBuilderFactory;
import com.jalteren.sdk.utils.LocaleUtils;
import com.jalteren.sdk.utils.Security;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticationProvider
{
    private static final Logger log = LoggerFactory.getLogger(AuthenticationProvider.class);
    protected final RequestBuilderFactory restClient;
    protected final AuthPreferences sessionStore;
    protected final Configuration configuration;
    /**
     * The copy-on-write list allows duplicates, and it lets the handlers iterate while listeners
     * are added or removed.
     */
    protected final CopyOnWriteArrayList<AuthenticationListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Non-null while a request is in flight. getAccessToken starts nothing while it is set.
     */
    protected ICancellable pendingRequest;

    public interface AccountListener extends IDataResponseListener<Account>
    {
    }

    public interface SignInListener extends IDataResponseListener<Boolean>
    {
    }

    public interface AuthenticationListener
    {
        void onAuthenticated(String accessToken);

        void onAuthenticationFailed(com.jalteren.sdk.Error error);

        void onRefreshTokenFailed();
    }

    public AuthenticationProvider(Context context)
    {
        this(new RequestBuilderFactory(), new AuthPreferences(context), JalterenCore.getConfiguration());
    }

    private AuthenticationProvider(final RequestBuilderFactory restClient,
                                   final AuthPreferences sessionStore,
                                   final Configuration configuration)
    {
        this.restClient = restClient;
        this.sessionStore = sessionStore;
        this.configuration = configuration;
    }

    /**
     * With a stored token, the listener hears onAuthenticated right away and then again on every
     * later sign-in. Adding the same listener twice gives it two callbacks each time.
     */
    public void addListener(final AuthenticationListener listener)
    {
        if (this.hasAccessToken())
        {
            // We've got a token already, immediately dispatch if possible.
            listener.onAuthenticated(this.getAccessToken());
        }

        this.listeners.add(listener);
    }

    public void removeListener(final AuthenticationListener listener)
    {
        this.listeners.remove(listener);
    }

    /**
     * The chosen fields are joined with "|" and hashed. Example: appId "A", install id "U" and
     * appKey "K" give "A|U|K" when isUnique is true and "A|K" when it is false. The non-unique
     * hash is therefore the same on every install of the app.
     */
    public String getHashToken(final boolean isUnique)
    {
        if (isUnique)
        {
            return Security.getHash(String.format("%s|%s|%s", this.configuration.getAppId(), this.configuration.getInstallUniqueId(), this.configuration.getAppKey()));
        }
        else
        {
            return Security.getHash(String.format("%s|%s", this.configuration.getAppId(), this.configuration.getAppKey()));
        }
    }

    public synchronized String getAccessToken()
    {
        if (!this.hasAccessToken())
        {
            // Only one background attempt runs at a time. Calls made while one is pending return
            // null without sending anything.
            if (this.pendingRequest == null)
            {
                // Silently try and get a new token.
                final Credentials credentials = this.sessionStore.getCredentials();
                // The refresh path needs stored credentials with a non-empty refresh token.
                // Missing credentials or an empty refresh token lead to the new-account path.
                if (credentials != null && !TextUtils.isEmpty(credentials.refreshToken))
                {
                    final String refreshToken = credentials.refreshToken;
                    final String oAuthToken = this.sessionStore.getOauthToken();
                    // The renewToken call sends the refresh token and the stored oauth token. It
                    // needs no access token and runs at HIGH priority. Success goes to
                    // handleSignIn, and failure goes to handleRefreshError.
                    this.pendingRequest = this.restClient.createBuilder(TokenResponse.class
                                    , new Response.Listener<TokenResponse>()
                            {
                                @Override
                                public void onResponse(final TokenResponse tokenResponse)
                                {
                                    handleSignIn(tokenResponse);
                                }
                            }
                                    , new Response.ErrorListener()
                            {
                                @Override
                                public void onErrorResponse(final VolleyError error)
                                {
                                    // There was an error, wait for the next go-'round.
                                    handleRefreshError(new com.jalteren.sdk.Error(error));
                                }
                            })
                            .setApiName("renewToken")
                            .setEndpoint(DefaultEndpointConfig.getInstance().getUasApiUrl())
                            .setParameter("refreshToken", refreshToken)
                            .setParameter("oAuthToken", oAuthToken)
                            .tokenRequired(false)
                            .setPriority(Request.Priority.HIGH)
                            .build()
                            .execute();
                }
                else
                {
                    // We need to configure our new account device.
                    this.pendingRequest = this.create(new NewAccountRequest(), new AuthenticationProvider.AccountListener()
                    {
                        // The token is stored and the AuthenticationListeners are notified inside
                        // create's own handlers, not in this listener.
                        @Override
                        public void onResult(Account value)
                        {
                            onAccountResult(value);
                        }

                        public void onAccountResult(Account value)
                        {

                        }

                        @Override
                        public void onError(com.jalteren.sdk.Error error)
                        {

                        }
                    });
                }
            }

            // Null is returned whenever no token is stored, even when a request was just started.
            // Callers get the token later through onAuthenticated.
            return null;
        }

        return this.sessionStore.getCredentials().accessToken.token;
    }

    /**
     * Returns the stored access token, or when storedOnly is false, the result of getAccessToken().
     */
    public synchronized String getAccessToken(boolean storedOnly){
        // This path reads storage directly and never starts a request. It dereferences the
        // credentials and accessToken without checks, so hasAccessToken should be true before
        // calling it.
        if (storedOnly){
            return this.sessionStore.getCredentials().accessToken.token;
        }
        else{
            return this.getAccessToken();
        }
    }

    /**
     * Checks whether a stored access token is present.
     * @return true or false
     */
    public synchronized boolean hasAccessToken()
    {
        boolean hasToken = false;

        final Credentials credentials = this.sessionStore.getCredentials();
        if (credentials != null)
        {
            // A token counts only when accessToken is non-null and its text is non-empty. Stored
            // credentials with an empty token make getAccessToken start a new request.
            hasToken = credentials.accessToken != null && !TextUtils.isEmpty(credentials.accessToken.token);
        }

        return hasToken;
    }

    public synchronized void resetAccessToken()
    {
        // Only the access token is cleared here, and no listener is notified.
        this.sessionStore.clearAccessToken();
    }

    public synchronized ICancellable create(final NewAccountRequest data, final AccountListener listener)
    {
        if (data == null)
        {
            // Both checks throw before any tracked request is cancelled, so bad arguments leave
            // the current request running.
            throw new AuthenticationException(1001);
        }
        if (listener == null)
        {
            throw new AuthenticationException(1002);
        }

        // The tracked request may be a token refresh, so a create call supersedes it.
        if (this.pendingRequest != null)
        {
            this.pendingRequest.cancel();
            this.pendingRequest = null;
        }

        final String appId = this.configuration.getAppId();
        // The unique hash is written into the account payload and also sent as the hashToken
        // parameter.
        final String hashToken = this.getHashToken(true);
        data.getAccount().hashToken = hashToken;
        this.pendingRequest = this.restClient.createBuilder(AccountResponse.class
                        , new Response.Listener<AccountResponse>()
                {
                    @Override
                    public void onResponse(final AccountResponse response)
                    {
                        // save our stuff
                        final Account account = data.getAccount();
                        // The sign-in name comes from the account that was sent. The profile name
                        // and avatar id come from the server's response.
                        sessionStore.setUserSignInName(account.getSignInName());
                        sessionStore.setPasswordSet();
                        // The NewAccountRequest constructor always sets deviceAdded to true, so
                        // requests built by it store signed-in as false.
                        sessionStore.setSignedIn(!data.deviceAdded);

                        sessionStore.setProfileName(response.getAccount().getProfileName());
                        sessionStore.setAvatarId(response.getAccount().getAvatarId());

                        // The token is stored before the caller's listener runs, so hasAccessToken
                        // is already true when onResult arrives.
                        handleSignIn(response);

                        listener.onResult(response.getAccount());
                    }
                }
                , new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(final VolleyError error)
                    {
                        final com.jalteren.sdk.Error sdkError = new com.jalteren.sdk.Error(error);
                        // handleAuthError clears the access token and tells every
                        // AuthenticationListener before the caller's own listener hears onError.
                        handleAuthError(sdkError);
                        listener.onError(sdkError);
                    }
                })
                .setApiName("Users")
                .setEndpoint(DefaultEndpointConfig.getInstance().getUasApiUrl())
                .setParameter("appId", appId)
                .setParameter("hashToken", hashToken)
                .setPayload(data.getAccount())
                .tokenRequired(false)
                .build()
                .execute();

        return this.pendingRequest;
    }

    /**
     * Cancels any tracked request, then sends a signout call that needs the current access token.
     * Only a successful response erases the stored credentials. An error leaves them in place.
     */
    public synchronized ICancellable signOut(final SignInListener listener)
    {
        if (listener == null)
        {
            throw new AuthenticationException(1002);
        }

        if (this.pendingRequest != null)
        {
            this.pendingRequest.cancel();
            this.pendingRequest = null;
        }

        this.pendingRequest = this.restClient.createBuilder(JsonRestEntityBase.class
                        , new Response.Listener<JsonRestEntityBase>()
                {
                    @Override
                    public void onResponse(final JsonRestEntityBase response)
                    {
                        // Clearing the tracked request lets a later getAccessToken start a new
                        // fetch.
                        pendingRequest = null;
                        sessionStore.setCredentials(null);
                        listener.onResult(true);
                    }
                }
                , new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(final VolleyError error)
                    {
                        pendingRequest = null;
                        listener.onError(new com.jalteren.sdk.Error(error));
                    }
                })
                .setApiName("signout")
                .setEndpoint(DefaultEndpointConfig.getInstance().getUasApiUrl())
                .tokenRequired(true)
                .build()
                .execute();

        return this.pendingRequest;
    }

    public synchronized String getUserId()
    {
        return this.sessionStore.getUserId();
    }

    public synchronized String getSignInName()
    {
        return this.sessionStore.getUserSignInName();
    }

    /**
     * The whole credentials object is replaced with the response's token. hasAccessToken then
     * decides the outcome: every listener gets onAuthenticated with the new token, or
     * onAuthenticationFailed with a "No access token." error when the response carried none.
     */
    protected final void handleSignIn(final TokenProvider response)
    {
        this.pendingRequest = null;
        this.sessionStore.setCredentials(response.getToken());
        if (!this.hasAccessToken())
        {
            // no token received.. notify listeners
            for (final AuthenticationListener l : this.listeners)
            {
                l.onAuthenticationFailed(new com.jalteren.sdk.Error(new VolleyError("No access token.")));
            }
        }
        else
        {
            // notify listeners
            for (final AuthenticationListener l : this.listeners)
            {
                l.onAuthenticated(response.getToken().accessToken.token);
            }
        }
    }

    /**
     * Clears the access token and the tracked request, then passes the same error to every
     * listener.
     */
    protected final void handleAuthError(com.jalteren.sdk.Error error)
    {
        this.pendingRequest = null;
        this.resetAccessToken();

        // Notify our listeners of the auth error.
        for (final AuthenticationListener l : this.listeners)
        {
            l.onAuthenticationFailed(error);
        }
    }

    /**
     * A network error keeps the credentials, so the next getAccessToken retries the refresh. Any
     * other error erases them and fires onRefreshTokenFailed, so the next call takes the
     * new-account path instead.
     */
    protected final void handleRefreshError(com.jalteren.sdk.Error error)
    {
        this.pendingRequest = null;

        // Unless it was a network error, drop the credentials and notify our listeners of the failure.
        if (error.getErrorType() != com.jalteren.sdk.Error.Type.NETWORK_ERROR){
            this.sessionStore.setCredentials(null);
            for (final AuthenticationListener l : this.listeners)
            {
                l.onRefreshTokenFailed();
            }
        }

    }

    /**
     * Builds an empty Account and a DeviceInformation filled from the configuration. The
     * self-bounded type parameter T ties each subclass to itself. The device is not attached to
     * the account here, and subclasses decide where it goes.
     */
    protected abstract static class AccountRequestBase<T extends AccountRequestBase<T>>
    {
        protected Account account;
        protected DeviceInformation device;

        public AccountRequestBase(final Configuration configuration)
        {
            this.account = new Account();
            this.device = new DeviceInformation();
            this.device.udid = configuration.getInstallUniqueId();
            this.device.platform = configuration.getDevicePlatform();
            this.device.osVersion = configuration.getDevicePlatformVersion();
            // The locale comes from the user's preferred locale, not from the configuration.
            this.device.locale = LocaleUtils.getLanguageTag(UserPreferences.getPreferredLocale());
            this.device.model = configuration.getDeviceModel();

            final AppInfo app = new AppInfo();
            app.appId = configuration.getAppId();
            app.appVersion = configuration.getAppVersion();
            app.sdkVersion = configuration.getSdkVersion();
            this.device.appInfo = app;
        }

        final Account getAccount()
        {
            return this.account;
        }
    }

    //region New Account Request (Required for client access token fetch)
    public final static class NewAccountRequest extends AccountRequestBase<NewAccountRequest>
    {
        boolean deviceAdded;

        /**
         * The package-private constructor means only this package can build one. It always uses
         * the global JalterenCore configuration.
         */
        NewAccountRequest()
        {
            super(JalterenCore.getConfiguration());
            final Account acct = this.account;
            final DeviceInformation dev = this.device;
            if (acct.devices == null)
            {
                // The list is created on demand so the device can be added to a fresh account.
                acct.devices = new ArrayList<>();
            }
            acct.devices.add(dev);
            this.deviceAdded = true;
        }
    }
    //endregion
}
