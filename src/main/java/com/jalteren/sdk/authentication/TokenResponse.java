/*
 * Wraps a response whose result is itself a Credentials object and hands that result back
 * unchanged as the token, matching AccountResponse through TokenProvider.
 */
package com.jalteren.sdk.authentication;

import com.jalteren.sdk.model.JsonRestEntityBase;

/**
 * Represents response from any request returning Credentials object.
 */
public class TokenResponse extends JsonRestEntityBase<Credentials> implements TokenProvider
{
	public TokenResponse()
	{
	}

	@Override
	public Credentials getToken()
	{
		return super.getResult();
	}

    @Override
    public String toString()
    {
        return this.getClass().getSimpleName() +
                " = {" +
                "token=" + this.getResult() +
                '}';
    }
}
