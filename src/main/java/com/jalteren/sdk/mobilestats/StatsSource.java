package com.jalteren.sdk.mobilestats;

import android.content.Context;

/**
 * Represents an abstract source of events for Mobile Stats collection.
 */
public interface StatsSource {

    /**
     * Invoked to initiate source start.
     *
     * @param context  The application context
     * @param listener Listener to receive source events
     */
    void start(final Context context, final StatsListener listener);

    /**
     * Invoked to stop the source.
     */
    void stop();

    /**
     * Listens the source events.
     */
    interface StatsListener {
        /**
         * Invoked when next statistic data could be collected.
         *
         * @param event The event
         */
        void onEvent(final StatsEvent event);
    }
}
