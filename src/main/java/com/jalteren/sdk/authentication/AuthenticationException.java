/*
 * An authentication error type whose static block puts its message texts, keyed by error code,
 * into the messages map inherited from JalterenException. This lets the inherited constructors
 * find a text for each code.
 */
package com.jalteren.sdk.authentication;

import com.jalteren.sdk.JalterenException;

public class AuthenticationException extends JalterenException
{
    /**
     * This block runs once, when the class is first initialized, so codes 2000 to 2009 only have
     * texts after that. Code 2005 has no entry.
     */
    static
    {
        messages.put(2000, "Format of the sign in name is invalid.");
        messages.put(2001, "Sign in name can't be null.");
        messages.put(2002, "Invalid password parameter.");
        messages.put(2003, "Invalid new password parameter.");
        messages.put(2004, "Not authenticated.");
        messages.put(2006, "OAuth user ID can not be null or empty.");
        messages.put(2007, "OAuth token can not be null or empty.");
        messages.put(2008, "OAuth provider can not be null or empty.");
        messages.put(2009, "Profile name can not be null or empty.");
    }

    public AuthenticationException(final int errorCode)
    {
        super(errorCode);
    }

    protected AuthenticationException(final String message, int errorCode)
    {
        super(message, errorCode);
    }
}
