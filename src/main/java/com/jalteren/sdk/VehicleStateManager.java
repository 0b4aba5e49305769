/*
 * Holds a request factory and registers error codes 23000 and 23001 for vehicle errors; the class
 * defines no request methods.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.transport.RequestBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VehicleStateManager {

    private static final Logger logger = LoggerFactory.getLogger(VehicleStateManager.class);

    private RequestBuilderFactory transport;

    VehicleStateManager() {
        this(new RequestBuilderFactory());
    }

    private VehicleStateManager(RequestBuilderFactory transport) {
        this.transport = transport;
    }

    public static final class VehicleStateManagerException extends JalterenException {
        static {
            // Appended once at class load; this exception is created from an error code alone.
            messages.append(23000, "Invalid vehicle ID.");
            messages.append(23001, "Vehicle state is not valid.");
        }

        VehicleStateManagerException(int errorCode) {
            super(errorCode);
        }
    }
}
