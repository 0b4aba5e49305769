/*
 * Holds a request factory and registers error code 24000 for its exception type; the class defines
 * no request methods.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.transport.RequestBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserPropertyManager {

    private static final Logger logger = LoggerFactory.getLogger(UserPropertyManager.class);

    private final RequestBuilderFactory transport;

    UserPropertyManager() {
        this(new RequestBuilderFactory());
    }

    private UserPropertyManager(RequestBuilderFactory transport) {
        this.transport = transport;
    }

    public static final class UserPropertyManagerException extends JalterenException {

        static {
            // Registered at class load, the first time the exception class is used.
            messages.put(24000, "UserProperties are null.");
        }

        UserPropertyManagerException(int errorCode) {
            super(errorCode);
        }

        UserPropertyManagerException(String message, int errorCode) {
            super(message, errorCode);
        }
    }
}
