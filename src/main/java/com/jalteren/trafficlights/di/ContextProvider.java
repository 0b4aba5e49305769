package com.jalteren.trafficlights.di;

import android.content.Context;

/**
 * Interface to provide access to the application context
 *
 */

public interface ContextProvider {
    /**
     * Implemented by ContextComponent; ApplicationComponent inherits it and delegates to that
     * component.
     */
    Context getContext();
}
