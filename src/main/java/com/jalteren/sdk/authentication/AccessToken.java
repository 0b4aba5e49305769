package com.jalteren.sdk.authentication;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.JalterenDateUtils;

import java.util.Date;

/**
 * Represents an OAuth token.
 */
final class AccessToken
{
    /**
     * Gson fills these fields by the names given here. Renaming a Java field is harmless, but
     * changing a name breaks JSON that is already stored or received.
     */
    @SerializedName("token")
	String token;

	/**
	 * Kept as a UTC string so it serializes unchanged; getExpiryDate parses it again on every
	 * call.
	 */
	@SerializedName("expiry")
	private String expiry;

    /**
     * Creates instance of OAuth token.
     */
	AccessToken()
	{
	}

    /**
     * Creates instance of OAuth token.
     *
     * @param token token string.
     * @param expiryDate token expiry Date object
     */
	AccessToken(String token, Date expiryDate)
    {
        this.token = token;
        this.expiry = JalterenDateUtils.getStringFromDateUtc(expiryDate);
    }

    /**
     * Gets Date object of the token expiry date.
     *
     * @return Date object of the token expiry date, or null if it can't be parsed.
     */
    public final Date getExpiryDate()
    {
        Date date = null;

        // Any exception from parsing is swallowed, so callers must handle a null result rather
        // than catch anything.
        try
        {
            date = JalterenDateUtils.getDateFromString(expiry);
        }
        catch (Exception ex)
        {
            // an unparseable expiry yields null
        }

        return date;
    }

    @Override
    public final String toString()
    {
        return this.getClass().getSimpleName() +
                "= {" +
                "token='" + token + '\'' +
                ", expiry='" + expiry + '\'' +
                '}';
    }
}
