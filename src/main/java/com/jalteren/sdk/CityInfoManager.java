/*
 * Keeps a request builder factory and declares the exception holding validation messages for an
 * empty search query, an invalid center and a non-positive radius, under codes 26000 to 26002.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.transport.RequestBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CityInfoManager {
    protected static final Logger logger = LoggerFactory.getLogger(CityInfoManager.class);
    private final RequestBuilderFactory transport;

    /**
     * The package-private constructor creates a new factory on each call rather than taking one
     * from the caller.
     */
    CityInfoManager() {
        this(new RequestBuilderFactory());
    }

    private CityInfoManager(RequestBuilderFactory transport) {
        this.transport = transport;
    }

    public static final class CityInfoManagerException extends JalterenException {
        static {
            messages.put(26000, "The search query must not be null or an empty string.");
            messages.put(26001, "The center is invalid.");
            messages.put(26002, "The radius must be greater than 0.");

        }
        CityInfoManagerException(int code) {
            super(code);
        }
        CityInfoManagerException(String fieldName, int code) {
            super(fieldName, code);
        }
    }
}
