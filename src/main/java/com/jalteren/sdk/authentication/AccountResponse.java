package com.jalteren.sdk.authentication;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.model.JsonRestEntityBase;

/**
 * Represents response from any request returning Token object.
 * In addition to Token it also contains an Account object.
 */
public class AccountResponse extends JsonRestEntityBase<AccountResponse.AccountTokenResult> implements TokenProvider
{
	/**
	 * Both getters throw NullPointerException if getResult() returns null.
	 */
	public Account getAccount()
	{
		return getResult().account;
	}

	@Override
	public Credentials getToken()
	{
		return getResult().token;
	}

    /**
     * Returns string representation of this object (doesn't contain sensitive fields).
     *
     * @return string representation of this object.
     */
    @Override
    public String toString()
    {
        return this.getClass().getSimpleName() +
                "{" +
                "result=" + getResult() +
                '}';
    }

    /**
     * Gson target for the result body: the "user" key fills account and "token" fills the
     * credentials.
     */
    static final class AccountTokenResult
	{
		@SerializedName("user")
		protected Account account;

		@SerializedName("token")
		protected Credentials token;

		@Override
        public final String toString()
		{
			return "{" +
					"account=" + this.account +
					", token=" + this.token +
					'}';
		}
	}
}
