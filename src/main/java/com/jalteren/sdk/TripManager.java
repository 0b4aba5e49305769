/*
 * Holds a request factory and registers the TripManager error codes 19000 to 19006 with their
 * messages; the class defines no request methods.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.transport.RequestBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TripManager {
    protected static final Logger logger = LoggerFactory.getLogger(TripManager.class);

    private final RequestBuilderFactory transport;

    /**
     * Package-private, so only code in com.jalteren.sdk can create it.
     */
    TripManager() {
        this(new RequestBuilderFactory());
    }

    private TripManager(RequestBuilderFactory transport) {
        this.transport = transport;
    }

    /**
     * Exceptions available in TripManager.
     */
    public static final class TripManagerException extends JalterenException {
        static {
            // Appended once at class load, so these codes have messages for any
            // TripManagerException thrown later.
            messages.append(19000, "Null trip.");
            messages.append(19001, "Invalid trip.");
            messages.append(19002, "GetTripsOptions must be null.");
            messages.append(19003, "SavedTrip has too many waypoints.");
            messages.append(19004, "Notification time is out of range.");
            messages.append(19005, "Trips can not be null or empty.");
            messages.append(19006, "Duplicate values present in trips.");
        }

        TripManagerException(int errorCode) {
            super(errorCode);
        }

        TripManagerException(String message, int errorCode) {
            super(message, errorCode);
        }
    }
}
