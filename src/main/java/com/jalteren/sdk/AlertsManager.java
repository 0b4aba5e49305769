/*
 * Holds the alerts settings taken from the SDK configuration and declares an exception type whose
 * numeric codes map to validation messages for alert parameters such as interval, speed factor,
 * cone angle and parking lot limits. The codes are registered in a static block when the exception
 * class is first loaded.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.config.AlertsManagerConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertsManager {
    private static final Logger logger = LoggerFactory.getLogger(AlertsManager.class);

    private final AlertsManagerConfig config;

    AlertsManager() {
        // The config is fetched from JalterenCore when the manager is created, so JalterenCore must
        // already be configured.
        this(JalterenCore.getConfiguration().getAlertsManagerConfig());
    }

    private AlertsManager(AlertsManagerConfig config) {
        this.config = config;
    }
    /**
     * Its messages go into the static table inherited from JalterenException that the other
     * manager exceptions also fill, each using its own code range, here the 11000s.
     */
    public static final class AlertsManagerException extends JalterenException {
        static {
            messages.put(11000, "Interval is invalid.");
            messages.put(11001, "Speed factor is invalid.");
            messages.put(11002, "Forward cone angle is invalid.");
            messages.put(11004, "Parking lots radius is invalid.");
            messages.put(11005, "Parking result max number is invalid.");
        }
        AlertsManagerException(int code) {
            super(code);
        }
        AlertsManagerException(String fieldName, int code) {
            super(fieldName, code);
        }
    }
}
