package com.jalteren.sdk;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * This registry keeps weak reference to objects supporting Shutdownable interface. When shutdown is called,
 * all resources registered with this interface will get an opportunity to perform their own shutdown.
 */
public final class ShutdownRegistry {
    /**
     * Held by weak references: registering does not keep an object alive, and collected objects
     * drop out of the set.
     */
    private final static Set<Shutdownable> shutdownables = Collections.newSetFromMap(new WeakHashMap<Shutdownable, Boolean>());

    /**
     * Register entity with shutdown registry.
     */
    public static void register(Shutdownable shutdownable) {
        shutdownables.add(shutdownable);
    }

    /**
     * Each live entry is shut down once; the set is then emptied, so objects must register again.
     */
    static void shutdownAll() {
        for(Shutdownable shutdownable : shutdownables) {
            shutdownable.shutdown();
        }

        shutdownables.clear();
    }
}
