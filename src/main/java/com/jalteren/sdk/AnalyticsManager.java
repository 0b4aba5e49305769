/*
 * Keeps a request builder factory and declares the exception whose codes 10000 and 10001 report a
 * parameter that is too long or contains invalid symbols.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.transport.RequestBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyticsManager {
    protected static final Logger logger = LoggerFactory.getLogger(AnalyticsManager.class);
    private final RequestBuilderFactory transport;

    AnalyticsManager() {
        this(new RequestBuilderFactory());
    }

    private AnalyticsManager(RequestBuilderFactory transport) {
        this.transport = transport;
    }

    /**
     * The static block adds both messages to the table inherited from JalterenException the first
     * time this class is loaded.
     */
    public static final class AnalyticsManagerException extends JalterenException {
        static {
            messages.put(10000, "Parameter exceeds allowed limit");
            messages.put(10001, "Parameter contains invalid symbols");
        }

        AnalyticsManagerException(int code) {
            super(code);
        }

        AnalyticsManagerException(String fieldName, int code) {
            super(fieldName, code);
        }
    }

}
