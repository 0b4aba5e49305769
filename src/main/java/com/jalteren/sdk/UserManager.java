/*
 * Thin wrapper over the SDK authenticator for the signed-in user. It reads the sign-in name and
 * starts sign-out, turning authentication failures into its own exception type.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.authentication.AuthenticationException;
import com.jalteren.sdk.authentication.AuthenticationProvider;
import com.jalteren.sdk.transport.RequestBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserManager {

    private static final Logger logger = LoggerFactory.getLogger(UserManager.class);

    /**
     * Taken from JalterenCore at construction; getSignInName returns null when this is null.
     */
    protected final AuthenticationProvider authenticationProvider;
    private final RequestBuilderFactory transport;

    UserManager() {
        this(JalterenCore.getAuthenticator(), new RequestBuilderFactory());
    }

    private UserManager(AuthenticationProvider provider, RequestBuilderFactory transport) {
        authenticationProvider = provider;
        this.transport = transport;
    }

    public synchronized String getSignInName() {
        return authenticationProvider == null ? null : authenticationProvider.getSignInName();
    }

    public ICancellable signOut(final UserSignOutListener listener) {
        try {
            // Returns the authenticator's own ICancellable for the sign-out.
            return authenticationProvider.signOut(listener);
        } catch (AuthenticationException e) {
            // Rethrown as UserManagerException with the same error code.
            throw new UserManagerException(e);
        }
    }

    public interface UserSignOutListener extends AuthenticationProvider.SignInListener {
    }

    public static final class UserManagerException extends AuthenticationException {

        UserManagerException(int errorCode) {
            super(errorCode);
        }

        UserManagerException(String message, int errorCode) {
            super(message, errorCode);
        }

        UserManagerException(AuthenticationException e) {
            // Only the error code is passed on; the original exception is not kept as the cause.
            super(e.getErrorCode());
        }
    }


}
