/*
 * Persists the signed-in user's credentials and profile flags in a private SharedPreferences file,
 * copying values once from an older file when constructed. getCredentials rebuilds a Credentials
 * object from the stored keys and keeps it in memory; setCredentials replaces that object and
 * either writes the token fields or, given null, removes every auth and profile key. Every public
 * method is synchronized on the instance, so the in-memory copy and the writes stay consistent
 * across threads. Writes go through apply, so they reach disk asynchronously.
 */
package com.jalteren.sdk.authentication;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalteren.sdk.utils.SharedPreferencesUtils;

import java.util.Date;

/**
 * Stores authentication tokens into shared preferences.
 */
final class AuthPreferences
{
    private final SharedPreferences prefs;
    private Credentials cachedCredentials;

    AuthPreferences(Context context)
    {
        // open the current preferences file
        this.prefs = context.getSharedPreferences("jalteren_sdk_auth_preferences", Context.MODE_PRIVATE);
        // The converted flag makes the copy from the older file run only while the flag is unset;
        // once it is stored, later constructions skip the migration even if the old file still
        // holds values.
        final boolean converted = this.prefs.getBoolean("jalteren_sdk_auth_preferences_converted", false);
        if (!converted)
        {
            // try and copy preferences from older filename
            SharedPreferencesUtils.copySharedPreferences(context.getSharedPreferences("auth_preferences", Context.MODE_PRIVATE), this.prefs);

            // mark converted so we don't try again.
            this.prefs.edit().putBoolean("jalteren_sdk_auth_preferences_converted", true).apply();
        }
    }

    /**
     * A cached object is returned as is, so keys changed in preferences after the first read stay
     * unseen until setCredentials or clearAccessToken replaces the cache.
     */
    public synchronized Credentials getCredentials()
    {
        if (this.cachedCredentials != null)
        {
            return this.cachedCredentials;
        }

        final String refreshToken = this.prefs.getString("refresh_token", null);

        final String token = this.prefs.getString("access_token", null);
        final Long expiry = this.prefs.getLong("access_token_expiry", -1L);
        // A missing key yields the default -1, and any value of zero or less becomes a null Date;
        // for example, a stored 1500000000000 becomes a Date at that epoch millisecond.
        final Date expiryDate = expiry > 0L ? new Date(expiry) : null;
        final AccessToken accessToken = new AccessToken(token, expiryDate);

        final String userId = this.prefs.getString("user_id", null);
        final String deviceId = this.prefs.getString("device_id", null);

        // Even when nothing was ever saved, a non-null Credentials with null fields is built and
        // cached, so callers cannot use a null result to detect a signed-out state.
        this.cachedCredentials = new Credentials(refreshToken, accessToken, userId, deviceId);
        return this.cachedCredentials;
    }

    /**
     * Null signs out by removing tokens, ids and profile keys. Otherwise only the token, expiry,
     * user id and device id are written, leaving profile keys and oauth_token untouched. The cache
     * holds the caller's own object, so later changes to it show up in getCredentials.
     */
    public synchronized void setCredentials(Credentials credentials)
    {
		this.cachedCredentials = credentials;

        if (this.cachedCredentials == null)
		{
			this.prefs
					.edit()
					.remove("access_token")
					.remove("access_token_expiry")
					.remove("refresh_token")
					.remove("oauth_token")
					.remove("user_id")
					.remove("device_id")
                    .remove("user_signed_in")
                    .remove("user_sign_in_name")
                    .remove("user_password_set")
                    .remove("user_profile_name")
                    .remove("user_avatar_id")
					.apply();
		}
		else
		{
			// credentials.accessToken must be non-null here. An expiry that cannot be parsed is
			// saved as -1, which getCredentials reads back as no expiry.
			this.prefs.edit()
					.putString("refresh_token", credentials.refreshToken)
					.putString("access_token", credentials.accessToken.token)
					.putLong("access_token_expiry",
								(null != credentials.accessToken.getExpiryDate())
										? credentials.accessToken.getExpiryDate().getTime()
										: -1L)
					.putString("user_id", credentials.userId)
					.putString("device_id", credentials.deviceId)
					.apply();
		}
    }

	/**
	 * The whole cache is dropped, not only the token, so the next getCredentials reloads the
	 * refresh token and ids from preferences with empty access-token fields.
	 */
	public synchronized void clearAccessToken()
	{
		this.cachedCredentials = null;
		this.prefs
				.edit()
				.remove("access_token")
				.remove("access_token_expiry")
				.apply();
	}

    public synchronized String getOauthToken()
    {
        return this.prefs.getString("oauth_token", null);
    }

    public synchronized String getUserSignInName()
    {
        return this.prefs.getString("user_sign_in_name", null);
    }

    public synchronized void setUserSignInName(String value)
    {
        // An empty string is ignored and keeps the previous name; null reaches putString, which
        // Android treats as removing the key.
        if (value == null || value.length() > 0)
        {
            this.prefs.edit().putString("user_sign_in_name", value).apply();
        }
    }

    public synchronized String getUserId()
    {
        return this.prefs.getString("user_id", null);
    }

    public synchronized void setSignedIn(boolean value)
    {
        this.prefs.edit()
                .putBoolean("user_signed_in", value)
                .apply();
    }

	public synchronized void setPasswordSet()
	{
		this.prefs.edit()
				.putBoolean("user_password_set", true)
				.apply();
	}

    public synchronized void setProfileName(String value)
    {
        // TextUtils.isEmpty is true for both null and "", so either one removes the key instead of
        // storing an empty value; setAvatarId below follows the same rule.
        if (TextUtils.isEmpty(value))
        {
            this.prefs.edit()
                    .remove("user_profile_name")
                    .apply();
        }
        else
        {
            this.prefs.edit()
                    .putString("user_profile_name", value)
                    .apply();
        }
    }

    public synchronized void setAvatarId(String value)
    {
        if (TextUtils.isEmpty(value))
        {
            this.prefs.edit()
                    .remove("user_avatar_id")
                    .apply();
        }
        else
        {
            this.prefs.edit()
                    .putString("user_avatar_id", value)
                    .apply();
        }
    }
}
