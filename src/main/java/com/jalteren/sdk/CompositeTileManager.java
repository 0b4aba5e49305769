/*
 * Keeps a request builder factory and declares the exception whose codes 14001 to 14010 name
 * invalid inputs: start and end locations, bounding box, width, height, image quality, map style,
 * locale, alternate route count and image key.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.transport.RequestBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompositeTileManager {
    protected static final Logger logger = LoggerFactory.getLogger(CompositeTileManager.class);
    private final RequestBuilderFactory transport;

    CompositeTileManager() {
        this(new RequestBuilderFactory());
    }

    private CompositeTileManager(RequestBuilderFactory transport) {
        this.transport = transport;
    }

    /**
     * The static block adds these messages to the table inherited from JalterenException the first
     * time the class is loaded; the two constructors take either a code alone or a code with the
     * offending field name.
     */
    public static final class CompositeTileManagerException extends JalterenException {
        static {
            messages.put(14001, "Invalid start location.");
            messages.put(14002, "Invalid end location.");
            messages.put(14003, "Invalid bounding box value.");
            messages.put(14004, "Invalid width.");
            messages.put(14005, "Invalid height.");
            messages.put(14006, "Invalid image quality.");
            messages.put(14007, "Invalid map style.");
            messages.put(14008, "Invalid locale.");
            messages.put(14009, "Invalid value for max. alternate routes.");
            messages.put(14010, "Invalid image key.");

        }
        CompositeTileManagerException(int code) {
            super(code);
        }
        CompositeTileManagerException(String fieldName, int code) {
            super(fieldName, code);
        }
    }
}
