package com.jalteren.sdk;

/**
 * Shutdown dependent resources for entities it manages such as observers and etc...
 */
public interface Shutdownable {
    /**
     * Shut down dependent managed resources.
     */
    void shutdown();
}
