package com.jalteren.sdk.mobilestats;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.config.MobileStatsConfig;

/**
 * This is the main facade class which controls the mobile stats collection.
 */
public final class MobileStatsManager {
    private StatsSource source;

    /**
     * Gets a {@link StatsSource} instance which is responsible to fire events which
     * should trigger mobile stats collection.
     *
     * @return A {@link StatsSource} instance
     */
    public final StatsSource getSource() {
        // The source is built once per manager and reused, so the configuration is read only on
        // the first call.
        if (this.source != null) {
            return this.source;
        }

        MobileStatsConfig config = JalterenCore.getConfiguration().getMobileStatsConfig();
        if (this.source == null) {
            // The phone-call and timer sources are merged behind one throttling dispatcher.
            this.source = new ThrottlingDispatcher(config,
                    new PhoneStateSource(),
                    new TimerStatsSource(config));
        }
        return this.source;
    }
}
